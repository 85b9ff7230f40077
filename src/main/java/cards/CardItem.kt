package cards

import actions.LinkItem
import web.WebLink

/** A service's card: its toggles ([mainLink], [itemLinks]) and the lines of its details. */
data class CardItem(
    val id: String,
    val title: String,
    val description: String?,
    val mainLink: LinkItem?,
    val lines: List<CardLine>,
    val itemLinks: List<LinkItem>?
)

data class CardLine(val title: String?, val text: String? = null, val items: List<String> = emptyList(), val link: WebLink? = null)

data class SectionLink(val title: String, val text: String, val label: String, val callback: () -> Unit)
