/*
 * Plain holders of the label texts a service card shows: line titles, list labels, legal texts and
 * link titles.
 */
package model

/** The titles of a service card's lines. */
class ServiceLabels(
    val processorTitle: String,
    val purposesTitle: String,
    val technologiesTitle: String,
    val storageTitle: String,
    val dataListLabels: ListLabels,
    val extraListLabels: ListLabels,
    val legalLabels: LegalLabels,
    val detailTitle: String,
    val linkLabels: LinkLabels
)

/**
 * The title is private and read only through heading().
 */
class ListLabels(private val title: String, val text: String) {
    fun heading(): String = title
}

class LegalLabels(val infoTitle: String, val listTitle: String, val listText: String)

class LinkLabels(val mainUrlTitle: String, val detailsUrlTitle: String, val settingsUrlTitle: String, val moreUrlTitle: String)
