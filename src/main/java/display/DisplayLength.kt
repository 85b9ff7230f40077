/*
 * Two display lengths a caller can pick: short or full.
 */
package display

enum class DisplayLength { SHORT, FULL }
