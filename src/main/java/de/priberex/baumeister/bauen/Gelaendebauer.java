package de.priberex.baumeister.bauen;

import de.priberex.baumeister.gelaende.Gelaendeplan;
import de.priberex.baumeister.stil.Stil;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Formt das Gelände an einem Bauplatz: abtragen, was aufsteht, auffüllen, was fehlt, und einen
 * Rand angleichen. Die Zielhöhen rechnet {@link Gelaendeplan}.
 */
final class Gelaendebauer {

    private static final BlockState LUFT = Blocks.AIR.defaultBlockState();

    /** Wie tief die Mittelschicht unter die Oberfläche reicht. */
    private static final int MITTELSCHICHT = 3;

    private Gelaendebauer() {
    }

    /** Womit das Profil bei {@code y == ziel} abschließt und was darunter folgt. */
    record Boden(BlockState oben, BlockState mitte, BlockState unten) {

        /** Decke, Mittelschicht und Unterbau des Stils. */
        static Boden fuer(Stil stil) {
            return switch (stil) {
                case WUESTE -> new Boden(Blocks.SAND.defaultBlockState(),
                        Blocks.SAND.defaultBlockState(), Blocks.SANDSTONE.defaultBlockState());
                case SCHNEE -> new Boden(Blocks.SNOW_BLOCK.defaultBlockState(),
                        Blocks.DIRT.defaultBlockState(), Blocks.STONE.defaultBlockState());
                default -> new Boden(Blocks.GRASS_BLOCK.defaultBlockState(),
                        Blocks.DIRT.defaultBlockState(), Blocks.STONE.defaultBlockState());
            };
        }

        /**
         * Top layer at ziel, mid layer for the three blocks below, base further down; with ziel 64
         * that is 64 top, 61 to 63 mid, 60 and below base.
         */
        BlockState schicht(int y, int ziel) {
            if (y == ziel) {
                return oben;
            }
            // This also holds above ziel, which returns the mid layer.
            return y >= ziel - MITTELSCHICHT ? mitte : unten;
        }
    }

    /** Luft oder ein ersetzbarer Block. */
    static boolean ersetzbar(BlockState zustand) {
        return zustand.isAir() || zustand.canBeReplaced();
    }

    /** Fester Block, der kein Laub ist. */
    static boolean istBoden(BlockState zustand) {
        // Leaves count as non-ground so heights are measured to the ground under trees.
        return !ersetzbar(zustand) && !zustand.is(BlockTags.LEAVES);
    }

    /** Natürlicher Untergrund wie Erde, Sand, Stein, Schnee oder Eis. */
    static boolean istGelaende(BlockState zustand) {
        return zustand.is(BlockTags.DIRT)
                || zustand.is(BlockTags.GRASS_BLOCKS)
                || zustand.is(BlockTags.MOSS_BLOCKS)
                || zustand.is(Blocks.MUD)
                || zustand.is(Blocks.PODZOL)
                || zustand.is(Blocks.MYCELIUM)
                || zustand.is(BlockTags.SAND)
                || zustand.is(BlockTags.BASE_STONE_OVERWORLD)
                || zustand.is(BlockTags.TERRACOTTA)
                || zustand.is(BlockTags.SNOW)
                || zustand.is(BlockTags.ICE)
                || zustand.is(Blocks.GRAVEL)
                || zustand.is(Blocks.CLAY)
                || zustand.is(Blocks.SNOW_BLOCK)
                || zustand.is(Blocks.POWDER_SNOW)
                || zustand.is(Blocks.PACKED_ICE)
                || zustand.is(Blocks.DIRT_PATH);
    }

    /**
     * Der erste Bodenblock ab {@code vonY} abwärts; {@code getMinY() - 1}, wenn es keinen gibt.
     */
    static int bodenHoehe(ServerLevel level, int x, int z, int vonY) {
        // Returns minY minus 1 for an empty column, which callers treat as lying below every fill
        // start.
        var pos = new BlockPos.MutableBlockPos(x, vonY, z);
        for (int y = vonY; y >= level.getMinY(); y--) {
            if (istBoden(level.getBlockState(pos.setY(y)))) {
                return y;
            }
        }
        return level.getMinY() - 1;
    }

    /**
     * Ebnet {@code breite} mal {@code tiefe} Blöcke ab {@code ecke} auf das Profil von
     * {@link Gelaendeplan#zielHoehen} und gleicht einen Rand darum an. Innen wird bis über die
     * Bauhöhe frei geräumt.
     */
    static void fundament(ServerLevel level, BlockPos ecke, int breite, int tiefe, int hoehe, Boden boden,
            Long2ObjectLinkedOpenHashMap<BlockState> aenderungen) {
        // The grid is wider than the site by the margin on each side; index rand matches ecke.
        int rand = Gelaendeplan.RAND;
        int basis = ecke.getY();
        // Scanning starts one block above the build height, clamped to the world top.
        int oberkante = Math.min(level.getMaxY(), basis + hoehe + 1);

        int[][] ist = new int[breite + 2 * rand][tiefe + 2 * rand];
        for (int i = 0; i < ist.length; i++) {
            for (int k = 0; k < ist[i].length; k++) {
                ist[i][k] = bodenHoehe(level, ecke.getX() - rand + i, ecke.getZ() - rand + k, oberkante);
            }
        }
        var ziel = Gelaendeplan.zielHoehen(ist, breite, tiefe, basis);

        for (int i = 0; i < ist.length; i++) {
            for (int k = 0; k < ist[i].length; k++) {
                int x = ecke.getX() - rand + i;
                int z = ecke.getZ() - rand + k;
                int zielY = ziel[i][k];
                int istY = ist[i][k];

                boolean innen = i >= rand && i < rand + breite && k >= rand && k < rand + tiefe;

                // Im Rand wird nur natürliches Gelände angefasst.
                if (!innen && istY >= level.getMinY() && !istGelaende(level.getBlockState(new BlockPos(x, istY, z)))) {
                    continue;
                }

                if (zielY > istY) {
                    // Auffüllen bis zur Zielhöhe.
                    for (int y = Math.max(istY + 1, level.getMinY()); y <= zielY; y++) {
                        // Filling starts no lower than minY, so empty columns are not written
                        // below the world.
                        aenderungen.put(BlockPos.asLong(x, y, z), boden.schicht(y, zielY));
                    }
                } else if (zielY < istY) {
                    // Abtragung: alles oberhalb des Ziels raus.
                    for (int y = zielY + 1; y <= istY; y++) {
                        aenderungen.put(BlockPos.asLong(x, y, z), LUFT);
                    }
                    // Ersetzbares ohne Flüssigkeit direkt über dem alten Boden mit entfernen.
                    for (int y = istY + 1; y <= Math.min(istY + 2, level.getMaxY()); y++) {
                        var oben = level.getBlockState(new BlockPos(x, y, z));
                        if (!oben.isAir() && oben.canBeReplaced() && oben.getFluidState().isEmpty()) {
                            aenderungen.put(BlockPos.asLong(x, y, z), LUFT);
                        }
                    }
                    // Neue Oberfläche.
                    if (zielY >= level.getMinY()) {
                        // The new surface is written after the removal loop so it replaces the air
                        // placed at zielY.
                        aenderungen.put(BlockPos.asLong(x, zielY, z), boden.oben());
                    }
                }

                // Innen wird bis über den Bau frei geräumt.
                if (innen) {
                    // Runs last so inside the site anything from the base upward ends up as air,
                    // even fill placed there.
                    for (int y = basis; y <= oberkante; y++) {
                        aenderungen.put(BlockPos.asLong(x, y, z), LUFT);
                    }
                }
            }
        }
    }

    /**
     * Schüttet Erhebungen nach einer Höhenkarte ab {@code ecke} auf; ab {@code schneeAb} (wenn nicht
     * negativ) mit Schneedecke.
     */
    static void form(ServerLevel level, int[][] schwelle, BlockPos ecke, Boden boden, int schneeAb,
            Long2ObjectLinkedOpenHashMap<BlockState> aenderungen) {
        var schnee = Blocks.SNOW_BLOCK.defaultBlockState();
        var pos = new BlockPos.MutableBlockPos();

        for (int i = 0; i < schwelle.length; i++) {
            for (int k = 0; k < schwelle[i].length; k++) {
                int s = schwelle[i][k];
                // Zero or negative values mean no raised ground at that cell.
                if (s <= 0) {
                    continue;
                }

                int x = ecke.getX() + i;
                int z = ecke.getZ() + k;
                // A threshold of 1 gives a top at ecke's height.
                int h = ecke.getY() + s - 1;
                int grund = bodenHoehe(level, x, z, h);

                // Columns at or above schneeAb swap the top layer for snow; a negative schneeAb
                // turns this off.
                var spalte = schneeAb >= 0 && s >= schneeAb
                        ? new Boden(schnee, boden.mitte(), boden.unten())
                        : boden;
                // Filling starts above the existing ground, and existing solid blocks inside the
                // column are left untouched.
                for (int y = Math.max(grund + 1, level.getMinY()); y <= h; y++) {
                    // Nur ersetzbare Blöcke werden überschrieben.
                    if (ersetzbar(level.getBlockState(pos.set(x, y, z)))) {
                        aenderungen.put(BlockPos.asLong(x, y, z), spalte.schicht(y, h));
                    }
                }
            }
        }
    }

}
