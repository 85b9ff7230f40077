package uimodel

/** A tab's content. */
sealed interface TabContent

class CategorizedContent(val categories: List<Category>) : TabContent

class ServicesContent(val services: List<Category>) : TabContent

class Category(val title: String, val services: List<UIService>, val linkInfo: LinkInfo? = null)

class LinkInfo(val title: String, val text: String)

class CategoryLabels(val sectionLinkLabel: String?)

/** A service shown on a card: its main toggle and the toggles of its [items]. */
class UIService(
    val id: String,
    val title: String,
    val description: String?,
    val content: CardContent,
    val mainItem: ToggleItem?,
    val items: List<ToggleItem>? = null
)

/** A toggle; [id] names the service whose consent it switches. */
data class ToggleItem(val id: String, val label: String)
