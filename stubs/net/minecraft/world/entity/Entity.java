// Stand-in for Minecraft's Entity: only what Baumeister and the launcher call.
package net.minecraft.world.entity;

public abstract class Entity {
}
