// Stand-in for Minecraft's DataFixers: the game's data fixer is not rebuilt; this one has nothing to do.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DataFixer;

public final class DataFixers {
	private static final DataFixer FIXER = new DataFixer() {};

	public static DataFixer getDataFixer() { return FIXER; }
}
