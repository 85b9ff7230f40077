package shared

object ArrayFunctions {
    /** A list view of the array. */
    fun fromArray(array: Array<Any?>): List<Any?> = array.asList()
}
