/*
 * The consent variants, and whether a first layer shows or none.
 */
package model

enum class Variant { CCPA, TCF, DEFAULT }

enum class ShowLayer { NONE, FIRST_LAYER }
