/*
 * Models what a consent card shows: either plain text or one service's details. Those details
 * carry entries whose values are text, a URL or a list. ServiceDetails defaults every field, so a
 * caller sets only the parts it has.
 */
package uimodel

import display.DisplayLength

/** What a card shows. */
interface CardContent

class PredefinedUISimpleCardContent(val text: String) : CardContent

class PredefinedUISingleServiceCardContent(val details: ServiceDetails) : CardContent

/** A service's details; [entries] replace the generated lines. */
class ServiceDetails(
    val entries: List<Entry>? = null,
    val extraEntry: Entry? = null,
    val displayLength: DisplayLength = DisplayLength.FULL,
    val intro: String? = null,
    val processor: String? = null,
    val purposes: List<String> = emptyList(),
    val dataList: List<String> = emptyList(),
    val technologies: List<String> = emptyList(),
    val hideExtraList: Boolean = false,
    val extraList: List<String> = emptyList(),
    val legalInfo: LegalInfo? = null,
    val detailText: String = "",
    val storage: String? = null,
    val links: ServiceLinks? = null,
    val closing: String? = null
)

class LegalInfo(val info: String?, val listEntry: String?)

class ServiceLinks(val mainUrl: String?, val detailsUrl: String?, val settingsUrl: String?, val moreUrl: String?)

class Entry(val title: String, val value: EntryValue)

/**
 * Sealed, so every implementation lives in this module's package and a when over them can be
 * exhaustive.
 */
sealed interface EntryValue

class TextValue(val text: String) : EntryValue

class UrlValue(val url: String) : EntryValue

class ComplexValue(val items: List<String>) : EntryValue
