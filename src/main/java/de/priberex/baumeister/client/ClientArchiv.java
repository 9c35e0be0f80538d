package de.priberex.baumeister.client;

import de.priberex.baumeister.archiv.Archiv;
import de.priberex.baumeister.bauplan.Bauplan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;

/**
 * Gibt dem Client Zugriff auf den Archiv Stand des verbundenen Servers. Auf der Einzelspieler Welt
 * leitet er einfach an das lokale Archiv weiter.
 */
public final class ClientArchiv {

    /**
     * Der Stand als ein einziges unveränderliches Ganzes. Beim Empfang wird er komplett ersetzt,
     * so sieht kein Leser einen halben Aufbau.
     */
    private record Stand(List<Bauplan> alle, Map<String, Bauplan> nachId,
            List<String> kategorien) {}

    /**
     * Volatile because readers never lock: they copy the reference once into a local variable and
     * then use only that snapshot, so each call sees one consistent Stand.
     */
    private static volatile Stand stand;

    /** Alle bisher empfangenen Pläne, aus denen der Stand gebaut wird. */
    private static final List<Bauplan> SAMMLUNG = new ArrayList<>();

    private ClientArchiv() {}

    /**
     * Nimmt eine Lieferung auf. Bei einem neuen Archiv wird erst geleert, sonst nur angehängt.
     * Bei doppelten IDs gilt der zuerst empfangene Plan.
     */
    public static synchronized void empfange(boolean neu, List<Bauplan> plaene) {
        // Deliveries may come in several parts. Only a delivery with neu set discards earlier
        // parts, and later parts are appended.
        if (neu) {
            SAMMLUNG.clear();
        }
        SAMMLUNG.addAll(plaene);

        Map<String, Bauplan> nachId = new LinkedHashMap<>();
        List<String> gefunden = new ArrayList<>();
        for (Bauplan plan : SAMMLUNG) {
            // putIfAbsent keeps the first plan for each ID. The LinkedHashMap keeps arrival order,
            // so alle() lists the plans in the order they were received.
            nachId.putIfAbsent(plan.id(), plan);
        }
        for (Bauplan plan : nachId.values()) {
            // Gathers one category per unique plan, with repeats; sorting and merging them is left
            // to Archiv.ordne.
            gefunden.add(plan.kategorie());
        }
        // The lists are copied so that later changes to SAMMLUNG cannot alter a Stand already
        // handed out.
        stand = new Stand(List.copyOf(nachId.values()), Map.copyOf(nachId),
                Archiv.ordne(gefunden));
    }

    /** Ob der Server schon ein Archiv geliefert hat. */
    public static boolean empfangen() {
        return stand != null;
    }

    /** Leert Sammlung und Stand, etwa bei einer Trennung. */
    public static synchronized void leeren() {
        SAMMLUNG.clear();
        stand = null;
    }

    private static boolean einzelspieler() {
        return Minecraft.getInstance().hasSingleplayerServer();
    }

    /** Im Mehrspieler die Pläne vom Server, sonst die des lokalen Archivs. */
    public static List<Bauplan> alle() {
        Stand s = stand;
        // In singleplayer the local archive takes priority even when a Stand was received. Before
        // anything arrives, the local archive is used too.
        return s == null || einzelspieler() ? Archiv.get().alle() : s.alle();
    }

    /**
     * Returns an empty Optional if the server sent no plan with this ID.
     */
    public static Optional<Bauplan> finde(String id) {
        Stand s = stand;
        return s == null || einzelspieler()
                ? Archiv.get().finde(id)
                : Optional.ofNullable(s.nachId().get(id));
    }

    public static List<String> kategorien() {
        Stand s = stand;
        return s == null || einzelspieler() ? Archiv.get().kategorien() : s.kategorien();
    }

    /**
     * Nur was der Server geschickt hat, auch im Einzelspieler. Leer, solange nichts empfangen
     * wurde.
     */
    public static List<Bauplan> vomServer() {
        Stand s = stand;
        return s == null ? List.of() : s.alle();
    }
}
