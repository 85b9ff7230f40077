package variants

/** The variants of the UI; named as they are stored. */
enum class UIVariant { predefined, custom }
