/*
 * Joins two strings, the first followed by the second, unchanged.
 */
package text

object Concatenation {
    fun concat(first: String, second: String): String = first + second
}
