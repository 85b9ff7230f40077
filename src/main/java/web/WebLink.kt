/*
 * A link as a URL with its description, compared by value.
 */
package web

data class WebLink(val url: String, val description: String)
