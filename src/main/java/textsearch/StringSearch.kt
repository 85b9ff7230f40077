package textsearch

object StringSearch {
    fun startsWith(text: String, prefix: String, ignoreCase: Boolean): Boolean = text.startsWith(prefix, ignoreCase)

    /** The index of needle at or after startIndex, or -1. */
    fun find(text: String, needle: String, startIndex: Int): Int = text.indexOf(needle, startIndex)
}
