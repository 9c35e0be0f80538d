package de.priberex.baumeister.survival;

/**
 * Eine Item-Menge.
 *
 * @param item Item-ID
 * @param menge Anzahl
 */
public record Posten(String item, int menge) {}
