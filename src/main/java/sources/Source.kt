package sources

/** A source of a value. */
fun interface Source {
    fun load(): Any?
}
