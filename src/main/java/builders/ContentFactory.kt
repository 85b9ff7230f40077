/*
 * Turns a service's details into the lines of its card. Each entry method reads one field of the
 * details and takes its title from the layer's service labels. It returns null when that field is
 * empty, so callers can drop absent lines.
 */
package builders

import android.net.Uri
import model.LayerLabels
import cards.CardLine
import model.ServiceLabels
import sources.ContentSource
import uimodel.ComplexValue
import uimodel.Entry
import uimodel.ServiceDetails
import uimodel.TextValue
import uimodel.UrlValue
import web.WebLink

/**
 * Holds the two content lambdas and a single card content factory.
 */
class ContentFactory(val context: ContentSource, val controller: ContentSource) {
    val cardContentFactory = CardContentFactory()
}

/** The lines of a service card; an entry is null where the details have nothing for it. */
class CardContentFactory {
    /** The link's host without "www.", or the URL itself when it has none. */
    fun describeUrl(url: String): String = Uri.parse(url).host?.removePrefix("www.") ?: url

    /**
     * The when covers each value type: text becomes a text line, a URL becomes a link shown by its
     * short host, and a complex value becomes a list of items.
     */
    fun entryFor(entry: Entry): CardLine = when (val value = entry.value) {
        is TextValue -> CardLine(entry.title, value.text)
        is UrlValue -> CardLine(entry.title, link = WebLink(value.url, describeUrl(value.url)))
        is ComplexValue -> CardLine(entry.title, items = value.items)
    }

    fun introEntry(details: ServiceDetails, labels: LayerLabels) = line(null, details.intro)

    fun summaryEntry(details: ServiceDetails, labels: LayerLabels) = line(titles(labels)?.processorTitle, details.processor)

    fun scopeEntry(details: ServiceDetails, labels: LayerLabels) = list(titles(labels)?.purposesTitle, details.purposes)

    fun usageEntry(details: ServiceDetails, labels: LayerLabels) = list(titles(labels)?.technologiesTitle, details.technologies)

    fun storageEntry(details: ServiceDetails, labels: LayerLabels) = line(titles(labels)?.storageTitle, details.storage)

    fun closingEntry(details: ServiceDetails, labels: LayerLabels) = line(null, details.closing)

    /**
     * If the service labels aren't ServiceLabels, every titled entry gets a null title rather than
     * failing.
     */
    private fun titles(labels: LayerLabels) = labels.serviceLabels as? ServiceLabels

    private fun line(title: String?, text: String?) = if (text.isNullOrBlank()) null else CardLine(title, text)

    private fun list(title: String?, items: List<String>) = if (items.isEmpty()) null else CardLine(title, items = items)
}
