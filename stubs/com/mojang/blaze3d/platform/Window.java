// Stand-in for Minecraft's Window: only what Baumeister and the launcher call.
package com.mojang.blaze3d.platform;

public final class Window {
}
