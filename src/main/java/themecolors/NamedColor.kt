/*
 * Defines theme colours as NamedColor subclasses, each fixing its name in its constructor; Neutral
 * and IndexedColor append their index, so index 2 gives "neutral2" or "color2".
 */
package themecolors

import theme.TonePalette
import themevariants.NeutralVariant

/** A colour of the theme, known by its name. */
abstract class NamedColor(val name: String)

class BackgroundSurfaces(val palette: TonePalette) : NamedColor("background")

class Accent : NamedColor("accent")

class Neutral(val palette: TonePalette, val variantPalette: TonePalette, val variant: NeutralVariant, index: Int) :
    NamedColor("neutral$index")

class IndexedColor(index: Int) : NamedColor("color$index")

class ListedColor : NamedColor("list")

class DerivedColor : NamedColor("derived")

class FixedColor : NamedColor("fixed")
