package lazyvalues

/** Makes a value when it is first needed. */
fun interface ValueFactory {
    fun create(): Any?
}
