package de.priberex.baumeister.bauplan;

/**
 * Woher ein Bau kommt. Nur mitgelieferte Baupläne sind umfärbbar
 * (siehe {@link Bauplan#umfaerbbar()}).
 */
public enum Quelle {
	/** Mit dem Mod mitgeliefert, umfärbbar. */
	MITGELIEFERT,
	/** Eigene Baupläne. */
	EIGENE
}
