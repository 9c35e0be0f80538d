// Stand-in for Minecraft's FormattedCharSequence: only what Baumeister and the launcher call.
package net.minecraft.util;

/**
 * Plain text only, while Minecraft's carries a style per character.
 */
public record FormattedCharSequence(String text) {
}
