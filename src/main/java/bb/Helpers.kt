package bb

// Renamed text helpers of the Kotlin standard library.

object l_2 {
    @JvmStatic
    fun c0(text: String, delimiters: Array<String>): List<String> = text.split(*delimiters)
}

object j_2 {
    @JvmStatic
    fun A(text: String): Int? = text.toIntOrNull()
}
