package shared

object StringChecks {
    /** The text trimmed and in lower case, or null when blank. */
    fun normalizeOrNull(text: String): String? = text.trim().lowercase().ifEmpty { null }
}
