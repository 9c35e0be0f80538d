// Stand-in for Minecraft's DataFixTypes: the game's data fixer is not rebuilt, so update hands the tag back unchanged.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;
import net.minecraft.nbt.CompoundTag;

public enum DataFixTypes {
	STRUCTURE;

	public CompoundTag update(DataFixer fixer, CompoundTag tag, int fromVersion, int toVersion) {
		return tag;
	}
}
