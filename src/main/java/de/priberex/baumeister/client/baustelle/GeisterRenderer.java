package de.priberex.baumeister.client.baustelle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.priberex.baumeister.bauen.Abgleich;
import de.priberex.baumeister.client.ClientEinstellungen;
import de.priberex.baumeister.client.vorschau.VorschauRenderer;
import de.priberex.baumeister.survival.Status;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Zeichnet die Geister der Baustellen: fehlende Bloecke als Vorschau,
 * falsche Bloecke rot und abzubauende orange umrandet.
 *
 * Jeder Tick prueft reihum einen begrenzten Teil der Bloecke gegen die Welt,
 * und die Geometrie geaenderter Abschnitte wird in wenigen parallelen
 * Auftraegen neu gebaut.
 */

public final class GeisterRenderer {

	/** Baustellen weiter weg als diese Entfernung werden nicht gezeigt. */
	public static final int MAX_ABSTAND = 128;

	/** Wie viele Bloecke je Tick mit der Welt verglichen werden. */
	public static final int PRUEFUNGEN_JE_TICK = 20_000;

	/** Wie viele Vierecke je Bild hoechstens gezeichnet werden; was darueber liegt, bekommt nur einen Rahmen. */
	public static final int MAX_VIERECKE = 400_000;

	public static final int ROT = 0xFFFF3333;

	public static final int ORANGE = 0xFFFFAA00;

	/** Vierecke einer Umrandung. */
	private static final int VIERECKE_JE_UMRANDUNG = 12;
	/** Wie viele Bauauftraege zugleich laufen duerfen. */
	private static final int MAX_AUFTRAEGE = 4;

	private static final float LINIE = 2F;
	private static final float RAHMEN_LINIE = 3F;
	/** Etwas nach aussen, sonst kaempfen die Linien mit den Blockflaechen. */
	private static final float AUSSEN = 0.004F;

	private static final long[ ] KEINE = new long[ 0];

	/** Die Bloecke einer Baustelle innerhalb einer Chunk-Sektion. */
	private static final class Abschnitt {

		final Eintrag baustelle;
		final BlockPos anker;
		/** Indizes in die Listen der Baustelle. */
		final int[ ] indizes;
		final double mitteX, mitteY, mitteZ;

		double abstand;
		/**
		 * The position inside indizes where checking resumes, so one section can be spread over
		 * several ticks when the budget runs out.
		 */
		int cursor;
		/**
		 * -1 sorts never-checked sections ahead of all checked ones in NACH_ALTER.
		 */
		long geprueftIm = -1;
		boolean geaendert;
		boolean neuBauen;

		// Der gerade gezeigte Stand
		VorschauRenderer.@Nullable Geometrie geometrie;
		int fehlend;
		long[ ] rot = KEINE;
		long[ ] orange = KEINE;

		// Der Stand des laufenden Auftrags
		@Nullable CompletableFuture< VorschauRenderer.Geometrie > auftrag;
		int neuFehlend;
		long[ ] neuRot = KEINE;
		long[ ] neuOrange = KEINE;

		Abschnitt(Eintrag baustelle, long schluessel, int[ ] indizes) {
			this.baustelle = baustelle;
			anker = new BlockPos(
					SectionPos.sectionToBlockCoord(SectionPos.x(schluessel)),
					SectionPos.sectionToBlockCoord(SectionPos.y(schluessel)),
					SectionPos.sectionToBlockCoord(SectionPos.z(schluessel)));
			this.indizes = indizes;
			// The section's centre is the anchor plus 8, because a chunk section spans 16 blocks
			// per axis.
			mitteX = anker.getX() + 8;
			mitteY = anker.getY() + 8;
			mitteZ = anker.getZ() + 8;
		}

		/** Wie viele Vierecke der Abschnitt beim Zeichnen kostet. */
		int kosten() {
			// Each outlined block costs 12 quads, so 10 red and 5 orange blocks next to 300
			// geometry quads cost 300 + 15 * 12 = 480.
			return (geometrie == null ? 0 : geometrie.vierecke()) + (rot.length + orange.length) * VIERECKE_JE_UMRANDUNG;
		}
	}

	/** Eine Baustelle, aufgeteilt in Abschnitte. */
	private static final class Eintrag {

		final UUID id;
		final ResourceKey< Level > dimension;
		final BoundingBox umriss;
		final long[ ] positionen;
		final BlockState[ ] ziele;
		/** Je Block 0 fuer noch nicht geprueft, sonst Status-Ordinal plus 1. */
		final byte[ ] status;
		final List< Abschnitt > abschnitte;

		double abstand;
		boolean imBild;
		boolean nurRahmen;

		Eintrag(ClientBaustellen.Ansicht ansicht) {
			id = ansicht.info().id();
			dimension = ansicht.info().dimension();
			umriss = ansicht.info().umriss();
			positionen = ansicht.positionen();
			ziele = ansicht.ziele();
			status = new byte[ positionen.length];

			Long2ObjectLinkedOpenHashMap< IntArrayList > gruppen = new Long2ObjectLinkedOpenHashMap<>();
			for (int i = 0; i < positionen.length; i++) {
				long p = positionen[ i];
				long schluessel = SectionPos.asLong(
						SectionPos.blockToSectionCoord(BlockPos.getX(p)),
						SectionPos.blockToSectionCoord(BlockPos.getY(p)),
						SectionPos.blockToSectionCoord(BlockPos.getZ(p)));
				// The linked map keeps sections in order of first appearance, which fixes the
				// drawing and building order.
				gruppen.computeIfAbsent(schluessel, k -> new IntArrayList()).add(i);
			}
			List< Abschnitt > liste = new ArrayList<>(gruppen.size());
			for (Long2ObjectMap.Entry< IntArrayList > e : gruppen.long2ObjectEntrySet()) {
				liste.add(new Abschnitt(this, e.getLongKey(), e.getValue().toIntArray()));
			}
			abschnitte = liste;
		}
	}

	private static final Map< UUID, Eintrag > EINTRAEGE = new LinkedHashMap<>();

	private static final List< Eintrag > SICHTBAR = new ArrayList<>();
	private static final List< Abschnitt > NAHE = new ArrayList<>();
	/** Die nahen Abschnitte, am laengsten ungeprueft zuerst. */
	private static final List< Abschnitt > REIHUM = new ArrayList<>();

	private static final Comparator< Abschnitt > NACH_ABSTAND = Comparator.comparingDouble(a -> a.abstand);
	private static final Comparator< Abschnitt > NACH_ALTER = Comparator
			.< Abschnitt > comparingLong(a -> a.geprueftIm)
			.thenComparingDouble(a -> a.abstand);
	private static final Status[ ] STATUS = Status.values();

	private static long tickZaehler;
	private static int sichtbareAbschnitte;

	private static @Nullable BlockStateModelSet gebautAus;

	private GeisterRenderer() {
	}

	/** Wie viele Abschnitte im letzten Bild etwas gezeigt haben. */
	public static int sichtbareAbschnitte() {
		return sichtbareAbschnitte;
	}

	/** Der zuletzt gepruefte Status eines Blocks einer Baustelle. */
	public static Optional< Status > status(UUID id, BlockPos pos) {
		Eintrag e = EINTRAEGE.get(id);
		if (e == null) return Optional.empty();
		long gesucht = pos.asLong();
		for (int i = 0; i < e.positionen.length; i++) {
			if (e.positionen[ i] == gesucht) {
				return e.status[ i] == 0 ? Optional.empty() : Optional.of(STATUS[ e.status[ i] - 1]);
			}
		}
		return Optional.empty();
	}

	/** Vergisst alle Geister. */
	public static void leeren() {
		EINTRAEGE.clear();
		SICHTBAR.clear();
		NAHE.clear();
		REIHUM.clear();
		sichtbareAbschnitte = 0;
	}

	/** Vergisst den Geist einer Baustelle. */
	static void vergiss(UUID id) {
		Eintrag e = EINTRAEGE.remove(id);
		if (e != null) {
			SICHTBAR.remove(e);
			NAHE.removeAll(e.abschnitte);
			REIHUM.removeAll(e.abschnitte);
		}
	}

	public static void tick(Minecraft mc) {
		ClientLevel level = mc.level;
		if (level == null || mc.player == null || !ClientEinstellungen.geisterSichtbar()) {
			// Leaving the world or hiding ghosts drops all state; it is rebuilt from
			// ClientBaustellen later.
			if (!EINTRAEGE.isEmpty()) leeren();
			return;
		}
		tickZaehler++;

		// Neu geladene Modelle machen alle gebaute Geometrie ungueltig
		BlockStateModelSet modelle = mc.getModelManager().getBlockStateModelSet();
		// Identity comparison is enough: a model reload produces a new set object.
		if (modelle != gebautAus) {
			leeren();
			gebautAus = modelle;
		}

		abgleichen(level.dimension());
		ordnen(mc.gameRenderer.getMainCamera().position());
		pruefen(level);
		bauen();
	}

	/** Legt Eintraege fuer neue oder geaenderte Baustellen an und entfernt verschwundene. */

	private static void abgleichen(ResourceKey< Level > dimension) {
		List< ClientBaustellen.Ansicht > ansichten = ClientBaustellen.inDimension(dimension);
		Set< UUID > da = new HashSet<>();
		for (ClientBaustellen.Ansicht a : ansichten) {
			UUID id = a.info().id();
			da.add(id);
			Eintrag e = EINTRAEGE.get(id);
			// The arrays are compared by reference. ClientBaustellen assigns new arrays after
			// every completed transfer, so a rebuilt site produces a fresh entry with all statuses
			// unchecked.
			if (e == null || e.positionen != a.positionen() || e.ziele != a.ziele()) {
				EINTRAEGE.put(id, new Eintrag(a));
			}
		}
		EINTRAEGE.keySet().retainAll(da);
	}

	/** Sammelt die Baustellen in Reichweite und ordnet sie und ihre Abschnitte nach Abstand zur Kamera. */

	private static void ordnen(Vec3 kamera) {
		SICHTBAR.clear();
		NAHE.clear();
		for (Eintrag e : EINTRAEGE.values()) {
			e.abstand = abstand(e.umriss, kamera);
			if (e.abstand <= MAX_ABSTAND) {
				SICHTBAR.add(e);
				for (Abschnitt a : e.abschnitte) {
					double dx = a.mitteX - kamera.x;
					double dy = a.mitteY - kamera.y;
					double dz = a.mitteZ - kamera.z;
					// The squared distance is enough here because it is only used for sorting.
					a.abstand = dx * dx + dy * dy + dz * dz;
					NAHE.add(a);
				}
			}
		}
		SICHTBAR.sort(Comparator.comparingDouble(e -> e.abstand));
		NAHE.sort(NACH_ABSTAND);
	}

	private static double abstand(BoundingBox k, Vec3 p) {
		// This is the distance to the nearest face of the box, whose max coordinates are
		// inclusive, hence +1. A camera inside the box gives 0.
		double dx = Math.max(Math.max(k.minX() - p.x, 0), p.x - (k.maxX() + 1));
		double dy = Math.max(Math.max(k.minY() - p.y, 0), p.y - (k.maxY() + 1));
		double dz = Math.max(Math.max(k.minZ() - p.z, 0), p.z - (k.maxZ() + 1));
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * Vergleicht reihum Bloecke mit der Welt, am laengsten ungepruefte Abschnitte zuerst.
	 * Abschnitte ohne geladenen Chunk zaehlen als geprueft und kommen spaeter wieder dran.
	 */

	private static void pruefen(ClientLevel level) {
		// REIHUM is rebuilt each tick from NAHE, so sites that go out of range stop being checked.
		REIHUM.clear();
		REIHUM.addAll(NAHE);
		REIHUM.sort(NACH_ALTER);

		int budget = PRUEFUNGEN_JE_TICK;
		BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

		for (Abschnitt a : REIHUM) {
			if (budget <= 0) break;
			// Without a loaded chunk the section is marked as checked, so it moves to the back
			// instead of blocking the budget every tick.
			if (!level.getChunkSource().hasChunk(SectionPos.blockToSectionCoord(a.anker.getX()), SectionPos.blockToSectionCoord(a.anker.getZ()))) {
				a.geprueftIm = tickZaehler;
				continue;
			}
			Eintrag e = a.baustelle;
			while (a.cursor < a.indizes.length && budget > 0) {
				int i = a.indizes[ a.cursor++];
				budget--;
				byte neu = (byte) (Abgleich.status(e.ziele[ i], level.getBlockState( pos.set(e.positionen[ i]) ) ).ordinal() + 1);
				if (e.status[ i] != neu) {
					e.status[ i] = neu;
					a.geaendert = true;
				}
			}
			// A change only triggers a rebuild after a full pass, so a section split across ticks
			// is not rebuilt half-checked.
			if (a.cursor >= a.indizes.length) {
				a.cursor = 0;
				a.geprueftIm = tickZaehler;
				if (a.geaendert) {
					a.geaendert = false;
					a.neuBauen = true;
				}
			}
		}
	}

	/** Uebernimmt fertige Auftraege und stoesst fuer geaenderte Abschnitte neue an, hoechstens MAX_AUFTRAEGE zugleich. */
	private static void bauen() {
		int laufend = 0;
		for (Eintrag e : EINTRAEGE.values()) {
			for (Abschnitt a : e.abschnitte) {
				// The new outlines and counts are taken over together with the finished geometry,
				// so all parts of a section always show the same state.
				if (a.auftrag != null && a.auftrag.isDone()) {
					a.geometrie = a.auftrag.getNow(null);
					a.fehlend = a.neuFehlend;
					a.rot = a.neuRot;
					a.orange = a.neuOrange;
					a.auftrag = null;
				}
				if (a.auftrag != null) laufend++;
			}
		}
		for (Eintrag e : SICHTBAR) {
			for (Abschnitt a : e.abschnitte) {
				if (a.neuBauen && a.auftrag == null) {
					// Stopping here leaves neuBauen set for later sections; they are picked up in
					// a later tick, nearest sites first.
					if (laufend >= MAX_AUFTRAEGE) return;
					a.neuBauen = false;
					if (stoesseAn(e, a)) laufend++;
				}
			}
		}
	}

	/**
	 * Teilt die Bloecke eines Abschnitts nach Status auf. Gibt true zurueck, wenn ein
	 * Bauauftrag fuer die Geometrie gestartet wurde.
	 */

	private static boolean stoesseAn(Eintrag e, Abschnitt a) {
		List< VorschauRenderer.GeisterBlock > fehlt = new ArrayList<>();
		LongArrayList rot = new LongArrayList();
		LongArrayList orange = new LongArrayList();
		for (int i : a.indizes) {
			// Blocks not yet checked are left out entirely.
			if (e.status[ i] == 0) continue;
			BlockState ziel = e.ziele[ i];
			long p = e.positionen[ i];
			switch (STATUS[ e.status[ i] - 1]) {
				case FEHLT -> fehlt.add(new VorschauRenderer.GeisterBlock(
						new BlockPos(
								BlockPos.getX(p) - a.anker.getX(),
								BlockPos.getY(p) - a.anker.getY(),
								BlockPos.getZ(p) - a.anker.getZ()),
						ziel));
				case FALSCH -> rot.add(p);
				case ABBAUEN -> orange.add(p);
				// A locked target of air is marked as something to remove; any other locked target
				// is marked as wrong.
				case GESPERRT -> (ziel.isAir() ? orange : rot).add(p);
			}
		}
		// Without missing blocks there is nothing to build, so the state is applied at once. Any
		// job still running cannot exist here, because bauen only starts when auftrag is null.
		if (fehlt.isEmpty()) {
			// Nichts zu bauen, nur die Umrandungen gleich uebernehmen
			a.geometrie = null;
			a.fehlend = 0;
			a.rot = rot.toLongArray();
			a.orange = orange.toLongArray();
			return false;
		}
		a.neuFehlend = fehlt.size();
		a.neuRot = rot.toLongArray();
		a.neuOrange = orange.toLongArray();
		a.auftrag = VorschauRenderer.baueAusBloecken(List.copyOf(fehlt), a.anker);
		return true;
	}

	public static void zeichne(LevelRenderContext context) {
		sichtbareAbschnitte = 0;

		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || SICHTBAR.isEmpty() || !ClientEinstellungen.geisterSichtbar()) return;

		ResourceKey< Level > dimension = mc.level.dimension();
		Vec3 kamera = context.levelState().cameraRenderState.pos;
		PoseStack poseStack = context.poseStack();
		MultiBufferSource.BufferSource source = context.bufferSource();

		// Das Budget der Vierecke geht an die nahen Baustellen zuerst; wer nicht
		// mehr hineinpasst, bekommt nur einen Rahmen.
		int budget = MAX_VIERECKE;
		for (Eintrag e : SICHTBAR) {
			// The check is repeated here, because the dimension or camera may have changed since
			// the last tick.
			e.imBild = e.dimension.equals(dimension) && abstand(e.umriss, kamera) <= MAX_ABSTAND;
			if (!e.imBild) continue;
			int kosten = 0;
			for (Abschnitt a : e.abschnitte) kosten += a.kosten();
			// A site that doesn't fit is skipped without consuming budget, so smaller, farther
			// sites may still fit. The budget is reserved greedily by distance.
			e.nurRahmen = kosten > budget;
			if (!e.nurRahmen) {
				budget -= kosten;
			}
		}

		// Zuerst alle Linien
		VertexConsumer linien = source.getBuffer(RenderTypes.lines());
		PoseStack.Pose pose = poseStack.last();
		for (Eintrag e : SICHTBAR) {
			if (!e.imBild) continue;
			if (e.nurRahmen) {
				BoundingBox k = e.umriss;
				VorschauRenderer.quader(pose, linien,
						(float) (k.minX() - kamera.x), (float) (k.minY() - kamera.y), (float) (k.minZ() - kamera.z),
						(float) (k.maxX() + 1 - kamera.x), (float) (k.maxY() + 1 - kamera.y), (float) (k.maxZ() + 1 - kamera.z),
						RAHMEN_LINIE);
				continue;
			}
			for (Abschnitt a : e.abschnitte) {
				boolean gezeichnet = a.geometrie != null && a.geometrie.vierecke() > 0;
				// The section frame stands in while a job runs, or when building produced no
				// quads.
				if (a.fehlend > 0 && !gezeichnet) {
					// Solange die Geometrie fehlt, steht ein Rahmen um die Sektion
					float x = (float) (a.anker.getX() - kamera.x);
					float y = (float) (a.anker.getY() - kamera.y);
					float z = (float) (a.anker.getZ() - kamera.z);
					VorschauRenderer.quader(pose, linien, x, y, z, x + 16, y + 16, z + 16, RAHMEN_LINIE);
					gezeichnet = true;
				}
				umrande(pose, linien, a.rot, ROT, kamera);
				umrande(pose, linien, a.orange, ORANGE, kamera);
				if (gezeichnet || a.rot.length > 0 || a.orange.length > 0) sichtbareAbschnitte++;
			}
		}

		// Dann die gebaute Geometrie
		for (Eintrag e : SICHTBAR) {
			if (!e.imBild || e.nurRahmen) continue;
			for (Abschnitt a : e.abschnitte) {
				if (a.geometrie != null && a.geometrie.vierecke() > 0) {
					VorschauRenderer.spieleBei(a.geometrie, poseStack, source, a.anker, kamera);
				}
			}
		}
	}

	/** Zeichnet einen etwas vergroesserten Wuerfel um jeden der Bloecke. */
	private static void umrande(PoseStack.Pose pose, VertexConsumer linien, long[ ] positionen, int farbe, Vec3 kamera) {
		for (long p : positionen) {
			float x = (float) (BlockPos.getX(p) - kamera.x);
			float y = (float) (BlockPos.getY(p) - kamera.y);
			float z = (float) (BlockPos.getZ(p) - kamera.z);
			VorschauRenderer.quader(pose, linien,
					x - AUSSEN, y - AUSSEN, z - AUSSEN,
					x + 1 + AUSSEN, y + 1 + AUSSEN, z + 1 + AUSSEN,
					LINIE, farbe);
		}
	}
}
