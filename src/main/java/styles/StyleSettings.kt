package styles

/** A style's own settings over those of its parent style. */
class StyleSettings(private val own: Map<String, Int>, private val parent: StyleSettings?) {
    fun resolve(): Map<String, Int> = (parent?.resolve() ?: emptyMap()) + own
}
