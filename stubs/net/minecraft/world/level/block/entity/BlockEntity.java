// Stand-in for Minecraft's BlockEntity: only what Baumeister and the launcher call.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
