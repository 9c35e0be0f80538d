package de.priberex.baumeister.survival;

/** Wie es mit einer Stelle gerade steht. */
public enum Status {
    /** Der Block stimmt, die Stelle ist getan. */
    ERLEDIGT,
    /** Die Stelle ist leer und braucht einen Block. */
    FEHLT,
    /** Ein anderer, räumbarer Block steht da. */
    FALSCH,
    /** Die Stelle soll leer sein, ein räumbarer Block steht da. */
    ABBAUEN,
    /** Ein Block steht da, der nicht geräumt werden darf. */
    GESPERRT
}
