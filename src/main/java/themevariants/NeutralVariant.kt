package themevariants

import theme.TonePalette

/** The neutral variant tones of a palette. */
class NeutralVariant(val palette: TonePalette)
