/*
 * Marker interface with no methods; CallLogObserver casts its listener to FlashVerifier to act on
 * changes.
 */
package jaldador;

public interface CallLogListener {}
