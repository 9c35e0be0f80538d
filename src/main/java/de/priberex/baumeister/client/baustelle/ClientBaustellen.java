package de.priberex.baumeister.client.baustelle;

import de.priberex.baumeister.netz.BaustelleBloeckePayload;
import de.priberex.baumeister.netz.BaustelleDetailsPayload;
import de.priberex.baumeister.netz.Baustelleninfo;
import de.priberex.baumeister.netz.KostenPayload;
import de.priberex.baumeister.survival.Materialliste;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Der Spiegel der Baustellen im Client: die Uebersicht, die Details zum
 * fehlenden Material und die in Stuecken geschickten Bloecke jeder Baustelle.
 */

public final class ClientBaustellen {
	
	private ClientBaustellen() { }

	/** Eine Baustelle, bereit gezeichnet zu werden. */
	public record Ansicht(Baustelleninfo info, BlockState[ ] ziele, long[ ] positionen) { }

	/** Die Stuecke der Bloecke einer Baustelle, bis alle angekommen sind. */
	private static final class Stuecke {

		/**
		 * The number of pieces the server announced; pieces are addressed by index 0 to anzahl -
		 * 1.
		 */
		final int anzahl;
		final long[ ][ ] positionen;
		final BlockState[ ][ ] ziele;
		/**
		 * The count of slots filled so far; the list is complete when it equals anzahl.
		 */
		int da;
		BlockState @Nullable[ ] fertigeZiele;
		long @Nullable[ ] fertigePositionen;

		Stuecke(int anzahl) {
			this.anzahl = anzahl;
			positionen = new long[ anzahl][ ];
			ziele = new BlockState[ anzahl][ ];
		}
	}

	private static final Map< UUID, Baustelleninfo > INFOS = new LinkedHashMap<>();

	private static final Map< UUID, Stuecke > TEILE = new LinkedHashMap<>();

	private static final Map< UUID, BaustelleDetailsPayload > DETAILS = new LinkedHashMap<>();

	// Die Antwort auf die letzte Kostenanfrage, nur gueltig zur aktuellen Nummer
	private static int kostenNummer;
	private static @Nullable KostenPayload kostenAntwort;

	/**
	 * Eine neue Vorschau, eine neue Nummer. Die alte Antwort gilt damit nicht mehr.
	 */

	public static int neueKostenNummer() {
		kostenNummer++;
		// The old answer is cleared at once, so the previous cost is not shown while the new
		// request is pending.
		kostenAntwort = null;
		return kostenNummer;
	}

	/** Uebernimmt eine angekommene Antwort, wenn sie zur neuesten Nummer gehoert. */
	public static void empfangeKosten(KostenPayload antwort) {
		// Answers to older numbers are dropped, so a slow reply to a previous preview can never
		// overwrite the current one.
		if (antwort.nummer() == kostenNummer) kostenAntwort = antwort;
	}

	/** Was die zuletzt beschriebene Stelle kostet. */
	public static Optional< Materialliste > vorschauKosten() {
		return kostenAntwort == null ? Optional.empty() : Optional.of(kostenAntwort.liste());
	}

	/** Warum die zuletzt beschriebene Stelle nicht geht. */
	public static Optional< Component > vorschauFehler() {
		return kostenAntwort == null ? Optional.empty() : kostenAntwort.fehler();
	}

	/**
	 * Eine neue Uebersicht ersetzt die alte; Bloecke und Details nicht mehr
	 * gemeldeter Baustellen verschwinden.
	 */

	public static void empfangeUebersicht(List< Baustelleninfo > alle) {
		INFOS.clear();
		Set< UUID > ids = new HashSet<>();
		for (Baustelleninfo info : alle) {
			INFOS.put(info.id(), info);
			ids.add(info.id());
		}
		// Pieces and details of sites missing from the new overview are discarded; those still
		// listed keep their state.
		TEILE.keySet().retainAll(ids);
		DETAILS.keySet().retainAll(ids);
	}

	/** Details einer bekannten Baustelle sind angekommen. */
	public static void empfangeDetails(BaustelleDetailsPayload p) {
		// Details for a site not in the current overview are ignored, so stale replies cannot
		// bring back a removed site.
		if (INFOS.containsKey(p.id())) DETAILS.put(p.id(), p);
	}

	/** Das fehlende Material einer Baustelle, falls schon da. */
	public static Optional< Materialliste > details(UUID id) {
		BaustelleDetailsPayload d = DETAILS.get(id);
		return d == null ? Optional.empty() : Optional.of(d.fehlend());
	}

	/** Ob die Details der Baustelle als unvollstaendig gemeldet wurden. */
	public static boolean detailsUnvollstaendig(UUID id) {
		BaustelleDetailsPayload d = DETAILS.get(id);
		return d != null && d.unvollstaendig();
	}

	public static void vergissDetails(UUID id) {
		DETAILS.remove(id);
	}

	/**
	 * Ein Stueck der Bloecke einer Baustelle. Sobald alle Stuecke da sind,
	 * werden sie zu einer Liste zusammengesetzt.
	 */

	public static void empfangeBloecke(BaustelleBloeckePayload p) {
		Stuecke t = TEILE.get(p.id());
		// A different part count means the server started a new transfer, so the old pieces are
		// dropped instead of being mixed with pieces from the old split.
		if (t == null || t.anzahl != p.teile()) {
			t = new Stuecke(p.teile());
			TEILE.put(p.id(), t);
		}
		BlockState[ ] ziele = new BlockState[ p.positionen().length];
		for (int i = 0; i < ziele.length; i++) {
			ziele[ i] = p.palette().get(p.eintraege()[ i]);
		}
		// Only a slot's first arrival counts toward da; a resent piece replaces the old one
		// without being counted twice, so da never exceeds anzahl.
		if (t.positionen[ p.teil()] == null) t.da++;
		t.positionen[ p.teil()] = p.positionen();
		t.ziele[ p.teil()] = ziele;
		// Any new piece invalidates the previous full list until every slot is filled again.
		t.fertigeZiele = null;
		t.fertigePositionen = null;
		// Pieces are joined in slot order, not arrival order. For example, pieces of 3, 5 and 2
		// positions in slots 0, 1 and 2 give a 10-entry array with slot 1 starting at index 3.
		if (t.da == t.anzahl) {
			int summe = 0;
			for (long[ ] positionen : t.positionen) {
				summe += positionen.length;
			}
			long[ ] allePositionen = new long[ summe];
			BlockState[ ] alleZiele = new BlockState[ summe];
			int stelle = 0;
			for (int i = 0; i < t.anzahl; i++) {
				System.arraycopy(t.positionen[ i], 0, allePositionen, stelle, t.positionen[ i].length);
				System.arraycopy(t.ziele[ i], 0, alleZiele, stelle, t.ziele[ i].length);
				stelle += t.positionen[ i].length;
			}
			// These arrays are fresh on each join. GeisterRenderer compares them by identity to
			// notice that a site has changed.
			t.fertigePositionen = allePositionen;
			t.fertigeZiele = alleZiele;
		}
	}

	/** Vergisst eine Baustelle ganz, auch ihren Geist. */
	public static void entferne(UUID id) {
		INFOS.remove(id);
		TEILE.remove(id);
		DETAILS.remove(id);
		GeisterRenderer.vergiss(id);
	}

	/** Alle gemeldeten Baustellen. */
	public static List< Baustelleninfo > alle() {
		return List.copyOf(INFOS.values());
	}

	/** Eine Baustelle, deren Bloecke schon ganz da sind. */
	public static Optional< Ansicht > ansicht(UUID id) {
		Baustelleninfo info = INFOS.get(id);
		Stuecke teile = TEILE.get(id);
		if (info == null || teile == null || teile.fertigeZiele == null || teile.fertigePositionen == null) {
			return Optional.empty();
		}
		return Optional.of(new Ansicht(info, teile.fertigeZiele, teile.fertigePositionen));
	}

	/** Alle fertig geladenen Baustellen in der gegebenen Dimension. */

	public static List< Ansicht > inDimension(ResourceKey< Level > dimension) {
		List< Ansicht > treffer = new ArrayList<>();
		for (Baustelleninfo info : INFOS.values()) {
			if (info.dimension().equals(dimension)) ansicht(info.id()).ifPresent(treffer::add);
		}
		return treffer;
	}

	/**
	 * Vergisst alles; eine neue Kostennummer macht noch ausstehende Antworten ungueltig.
	 */

	public static void leeren() {
		INFOS.clear();
		TEILE.clear();
		DETAILS.clear();
		// Bumping the number, rather than resetting it, makes sure replies still in flight never
		// match again.
		neueKostenNummer();
		GeisterRenderer.leeren();
	}
}
