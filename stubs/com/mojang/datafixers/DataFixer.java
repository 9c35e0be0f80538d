// Stand-in for DataFixerUpper's DataFixer: the game's fixer is not rebuilt, so it has no members.
package com.mojang.datafixers;

public interface DataFixer {
}
