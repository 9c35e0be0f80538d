// Stand-in for Brigadier's CommandContext: only what Baumeister and the launcher call.
package com.mojang.brigadier.context;

public record CommandContext<S>(S getSource) {
}
