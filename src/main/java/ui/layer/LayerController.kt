/*
 * Builds a page of cards from the layer settings, shows it through a renderer, and turns user
 * actions into consent calls on the second layer. render walks every tab. Categorized tabs get
 * per-service cards whose detail lines are assembled inline from the service details. Service tabs
 * hand card building to a CardFactory, and both kinds attach an optional section link to each
 * category. The cardMapper is shared state: render reads service and item states from it and
 * commits it after showing the page, and the SAVE action later reads its decisions.
 */
package ui.layer

import actions.ActionKind
import actions.LinkItem
import android.content.Context
import model.LayerLabels
import builders.ContentFactory
import buttons.ButtonLabels
import cards.CardItem
import cards.CardLine
import cards.SectionLink
import consent.flow.ConsentManager
import core.ConfigOwner
import core.Coordinator
import core.LinksSettings
import core.Navigator
import core.ViewHandlers
import display.DisplayLength
import factory.CardFactory
import handlers.ActionHandler
import layers.LayerType
import layout.RenderConfig
import mapping.CardMapper
import model.ArrayLists
import model.ServiceLabels
import rendering.LayerRenderer
import settings.LayerSettings
import sources.ContentSource
import state.InitialState
import styling.Theme
import uimodel.CategorizedContent
import uimodel.Category
import uimodel.CategoryLabels
import uimodel.ComplexValue
import uimodel.PredefinedUISimpleCardContent
import uimodel.PredefinedUISingleServiceCardContent
import uimodel.ServicesContent
import uimodel.TextValue
import uimodel.UrlValue
import web.WebLink

public class LayerController(
    private val context: Context,
    private val cardMapper: CardMapper,
    private val consentManager: ConsentManager,
    private val viewHandlers: ViewHandlers,
    private var layerSettings: LayerSettings,
    private val controllerId: String,
    private val configOwner: ConfigOwner?,
    private val initialState: InitialState?,
    private val navigator: Navigator,
    private var labels: LayerLabels,
    private val theme: Theme,
    private val showDetails: Boolean,
    private val coordinator: Coordinator,
    private val linksSettings: LinksSettings,
    private val limit: Int?
) : LayerView {
    private var renderer: LayerRenderer? = null
    /**
     * Used only for tabs with ServicesContent; categorized tabs build their cards inline in render
     * instead.
     */
    private val cardFactory = CardFactory()
    /**
     * Its cardContentFactory produces the detail lines for single-service cards: intro, summary,
     * scope, usage, storage, closing, complex entries and URL descriptions. One source is built
     * from the Android context and the other from this controller.
     */
    private val contentFactory = ContentFactory(ContentSource(3, context), ContentSource(4, this))

    // an explicit value in the initial state wins over the layer defaults
    private var acceptAllDefault: Boolean = initialState?.acceptAll ?: layerSettings.defaults.acceptAll

    companion object

    /**
     * Builds every card synchronously and in the same order as the tabs, categories and services,
     * then shows the page once. A single unsupported card content anywhere aborts the whole call
     * with NotImplementedError before anything is shown or committed.
     */
    public override fun render(renderer: LayerRenderer) {

        // Map the services of every tab and category into card items and build the page
        val sections = layerSettings.sections.map { tab ->
            when (val content = tab.content) {
                is CategorizedContent -> {
                    val categories = content.categories.map { category ->
                        val items = category.services.map { service ->
                            val serviceInfo = cardMapper.serviceState(service)
                            val cardContent = service.content
                            // Only two card content kinds are handled: single-service content gets
                            // detailed lines and links, and simple content gets a single text
                            // line. Any other kind throws.
                            if (cardContent is PredefinedUISingleServiceCardContent) {
                                val details = cardContent.details
                                val customEntries = details.entries
                                val factory = contentFactory.cardContentFactory
                                // Custom entries, when present, replace the generated layout
                                // entirely, so the extra entry and the closing entry are not
                                // added. Each entry gives exactly one line: text as plain text, a
                                // URL as a link labelled by describeUrl, and complex values
                                // through entryFor.
                                val lines = if (customEntries != null) {
                                    customEntries.map { entry ->
                                        when (val value = entry.value) {
                                            is TextValue -> CardLine(entry.title, value.text)
                                            is UrlValue -> {
                                                val link = WebLink(value.url, factory.describeUrl(value.url))
                                                CardLine(entry.title, link = link)
                                            }
                                            is ComplexValue -> factory.entryFor(entry)
                                        }
                                    }
                                } else {
                                    // The extra entry is placed only in the full layout, just
                                    // before the closing entry. The SHORT layout leaves it out
                                    // even though it is computed here.
                                    val extraEntry = details.extraEntry
                                    val extraLine = if (extraEntry != null) factory.entryFor(extraEntry) else null
                                    // The SHORT layout keeps just the six factory entries. Any
                                    // that come back null are dropped, so the line count ranges
                                    // from zero to six.
                                    if (details.displayLength == DisplayLength.SHORT) {
                                        listOfNotNull(
                                            factory.introEntry(details, labels),
                                            factory.summaryEntry(details, labels),
                                            factory.scopeEntry(details, labels),
                                            factory.usageEntry(details, labels),
                                            factory.storageEntry(details, labels),
                                            factory.closingEntry(details, labels)
                                        )
                                    } else {
                                        // This cast throws if the service labels are not ServiceLabels. Only
                                        // the non-SHORT layout needs it.
                                        val serviceLabels = labels.serviceLabels as ServiceLabels
                                        val intro = factory.introEntry(details, labels)
                                        val summary = factory.summaryEntry(details, labels)
                                        val scope = factory.scopeEntry(details, labels)
                                        // The data list line is added only when the list has at
                                        // least one item, and it carries the whole list under a
                                        // single heading.
                                        val dataItems = ArrayLists.toArrayList(details.dataList)
                                        val dataLine = if (dataItems.isNotEmpty()) {
                                            CardLine(
                                                serviceLabels.dataListLabels.heading(),
                                                serviceLabels.dataListLabels.text,
                                                items = dataItems
                                            )
                                        } else {
                                            null
                                        }
                                        val usage = factory.usageEntry(details, labels)
                                        // When hideExtraList is set, the extra list is treated as
                                        // empty and no line is produced, however many items it
                                        // holds.
                                        val extraItems = ArrayLists.toArrayList(
                                            if (details.hideExtraList) emptyList() else details.extraList
                                        )
                                        val extraListLine = if (extraItems.isNotEmpty()) {
                                            CardLine(
                                                serviceLabels.extraListLabels.heading(),
                                                serviceLabels.extraListLabels.text,
                                                items = extraItems
                                            )
                                        } else {
                                            null
                                        }
                                        val legalInfo = details.legalInfo
                                        val info = legalInfo?.info
                                        // Blank checks treat whitespace-only text as missing. For
                                        // example, an info of three spaces gives no legal info
                                        // line.
                                        val infoLine = if (info != null && !info.isBlank()) {
                                            CardLine(serviceLabels.legalLabels.infoTitle, info)
                                        } else {
                                            null
                                        }
                                        val detailLine = if (!details.detailText.isBlank()) {
                                            CardLine(serviceLabels.detailTitle, details.detailText)
                                        } else {
                                            null
                                        }
                                        // The single list entry is wrapped in a one-item list, so
                                        // it renders like the other list lines.
                                        val listEntry = legalInfo?.listEntry
                                        val listEntryLine = if (listEntry != null && !listEntry.isBlank()) {
                                            val legalLabels = serviceLabels.legalLabels
                                            CardLine(legalLabels.listTitle, legalLabels.listText, items = listOf(listEntry))
                                        } else {
                                            null
                                        }
                                        val storage = factory.storageEntry(details, labels)
                                        // The links object and each of its four URLs are optional
                                        // on their own. Each non-blank URL becomes a link line
                                        // titled from linkLabels and labelled by describeUrl.
                                        val links = details.links
                                        val mainUrl = links?.mainUrl
                                        val mainUrlLine = if (mainUrl != null && !mainUrl.isBlank()) {
                                            val title = serviceLabels.linkLabels.mainUrlTitle
                                            CardLine(title, link = WebLink(mainUrl, factory.describeUrl(mainUrl)))
                                        } else {
                                            null
                                        }
                                        val detailsUrl = links?.detailsUrl
                                        val detailsUrlLine = if (detailsUrl != null && !detailsUrl.isBlank()) {
                                            val title = serviceLabels.linkLabels.detailsUrlTitle
                                            CardLine(title, link = WebLink(detailsUrl, factory.describeUrl(detailsUrl)))
                                        } else {
                                            null
                                        }
                                        val settingsUrl = links?.settingsUrl
                                        val settingsUrlLine = if (settingsUrl != null && !settingsUrl.isBlank()) {
                                            val title = serviceLabels.linkLabels.settingsUrlTitle
                                            CardLine(title, link = WebLink(settingsUrl, factory.describeUrl(settingsUrl)))
                                        } else {
                                            null
                                        }
                                        val moreUrl = links?.moreUrl
                                        val moreUrlLine = if (moreUrl != null && !moreUrl.isBlank()) {
                                            val title = serviceLabels.linkLabels.moreUrlTitle
                                            CardLine(title, link = WebLink(moreUrl, factory.describeUrl(moreUrl)))
                                        } else {
                                            null
                                        }
                                        // This fixed order is the order the lines are displayed
                                        // in, and null candidates are dropped. For example,
                                        // details with only a non-blank detailText and a mainUrl
                                        // give the detail line and the main URL line in their
                                        // slots, plus whichever factory entries are non-null.
                                        listOfNotNull(
                                            intro,
                                            summary,
                                            scope,
                                            dataLine,
                                            usage,
                                            extraListLine,
                                            infoLine,
                                            detailLine,
                                            listEntryLine,
                                            storage,
                                            mainUrlLine,
                                            detailsUrlLine,
                                            settingsUrlLine,
                                            moreUrlLine,
                                            extraLine,
                                            factory.closingEntry(details, labels)
                                        )
                                    }
                                }
                                // Without a main item the card has no main link. Without items,
                                // itemLinks stays null rather than becoming an empty list.
                                val mainItem = service.mainItem
                                val mainLink = if (mainItem != null) LinkItem(mainItem, serviceInfo) else null
                                val itemLinks = service.items?.map { item ->
                                    LinkItem(item, cardMapper.itemState(service.id, item))
                                }
                                CardItem(service.id, service.title, service.description, mainLink, lines, itemLinks)
                            } else {
                                // Simple content becomes one line with no title, and the card has
                                // neither a main link nor item links.
                                if (cardContent !is PredefinedUISimpleCardContent) {
                                    throw NotImplementedError("Not supported card content")
                                }
                                val lines = listOf(CardLine(null, cardContent.text))
                                CardItem(service.id, service.title, service.description, null, lines, null)
                            }
                        }
                        // The section link is null unless the category carries link info.
                        CardCategory(category.title, items, buildSectionLink(category))
                    }
                    CardSection(tab.title, categories)
                }
                is ServicesContent -> {
                    // Each element of content.services is a group with its own title and services,
                    // so it is mapped to a CardCategory just like a categorized tab.
                    val categories = content.services.map { category ->
                        val items = category.services.map { service ->
                            val serviceInfo = cardMapper.serviceState(service)
                            cardFactory.create(service, serviceInfo, cardMapper)
                        }
                        CardCategory(category.title, items, buildSectionLink(category))
                    }
                    CardSection(tab.title, categories)
                }
            }
        }

        // The start page comes from the initial state and defaults to 0 when there is no initial
        // state or it gives no page.
        val page = CardPage(initialState?.page ?: 0, sections)

        // Both the render config and the action handler hold this controller, which serves as the
        // route back for user input from the rendered page.
        val renderConfig = RenderConfig(layerSettings.settings, linksSettings, this)

        // The button labels cast throws ClassCastException if they are not ButtonLabels.
        // configOwner may be null, in which case the handler receives a null owner.
        renderer.show(
            page,
            renderConfig,
            ActionHandler(
                layerSettings.defaults,
                showDetails,
                configOwner?.owner,
                labels.buttonLabels as ButtonLabels,
                theme,
                this
            )
        )

        // Runs only after show returns and after every serviceState and itemState read above.
        // Anything thrown earlier skips it.
        cardMapper.commit()
    }

    /**
     * Returns null when the category has no link info. A null section link label falls back to an
     * empty string. The category labels cast throws if they are not CategoryLabels.
     */
    fun buildSectionLink(category: Category): SectionLink? {
        val linkInfo = category.linkInfo ?: return null
        val label = (labels.categoryLabels as CategoryLabels).sectionLinkLabel
        val linkLabel = label ?: ""
        val callback = androidx.activity.CallbackDispatch(8, this)
        return SectionLink(linkInfo.title, linkInfo.text, linkLabel, callback)
    }

    /**
     * Every consent call targets the second layer, and its result goes through listOfNotNull. A
     * null result therefore dispatches an empty list rather than nothing. Action kinds other than
     * these four are ignored.
     */
    fun handleAction(type: ActionKind) {
        when (type) {
            ActionKind.ACCEPT_ALL -> coordinator.dispatch(listOfNotNull(consentManager.acceptAll(LayerType.SECOND_LAYER)))
            ActionKind.DENY_ALL -> coordinator.dispatch(listOfNotNull(consentManager.denyAll(LayerType.SECOND_LAYER)))
            // TOGGLE_ALL acts as a toggle against the starting default: when acceptAllDefault is
            // true it denies all, otherwise it accepts all. For example, a layer whose defaults
            // accept all would deny everything here.
            ActionKind.TOGGLE_ALL -> coordinator.dispatch(
                listOfNotNull(
                    if (acceptAllDefault)
                        consentManager.denyAll(LayerType.SECOND_LAYER)
                    else
                        consentManager.acceptAll(LayerType.SECOND_LAYER)
                )
            )
            // Saves whatever decisions the cardMapper holds when the action arrives, so changes
            // recorded through the mapper after render are included.
            ActionKind.SAVE -> coordinator.dispatch(listOfNotNull(consentManager.saveDecisions(LayerType.SECOND_LAYER, cardMapper.decisions())))
            else -> Unit
        }
    }
}
