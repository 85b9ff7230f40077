package Ha

// Renamed runtime helpers that the Java code calls; each hands on to the Kotlin standard library.

object k_2 {
    @JvmStatic
    fun i(value: Any?, name: String) {
        requireNotNull(value) { "Parameter specified as non-null is null: $name" }
    }

    @JvmStatic
    fun f(value: Any?) {
        checkNotNull(value)
    }

    @JvmStatic
    fun b(first: Any?, second: Any?): Boolean = first == second
}

object n_2 {
    @JvmStatic
    fun s(items: Iterable<*>, default: Int): Int = if (items is Collection<*>) items.size else default
}

object q_2 {
    @JvmStatic
    fun <T : Comparable<T>> N(items: Iterable<T>): List<T> = items.sorted()
}

object s_2 {
    @JvmField
    val r: List<Nothing> = emptyList()
}
