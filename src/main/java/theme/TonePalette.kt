package theme

/** The tones a theme's colours come from. */
class TonePalette
