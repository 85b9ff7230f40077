/*
 * Checks LayerController against the shared manager in three areas: how tabs of categories become
 * a CardPage, which card lines each kind of service content gives, and what each action saves.
 * Every controller reports its saves through the coordinator lambda into saved. consents reads the
 * statuses of the last save, so a test must trigger a save before calling it. The manager starts
 * with maps on and analytics off, and each test instance gets its own manager.
 */
package ui.layer

import actions.ActionKind
import cards.CardItem
import cards.CardLine
import display.DisplayLength
import example.consentManager
import example.layerController
import legacy.LegacyService
import model.ShowLayer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.LayerSection
import state.InitialState
import uimodel.*
import web.WebLink

@RunWith(RobolectricTestRunner::class)
class LayerControllerTest {
    private val manager = consentManager()
    private val saved = mutableListOf<List<List<LegacyService>>>()
    private val link = LinkInfo("About", "Why")

    private fun card(id: String, content: CardContent = PredefinedUISingleServiceCardContent(ServiceDetails()), items: List<ToggleItem>? = null) =
        UIService(id, id, null, content, ToggleItem(id, "On"), items)

    /**
     * Each category built here carries the link, so section links appear in these tabs.
     */
    private fun tab(vararg services: UIService) = LayerSection("tab", CategorizedContent(listOf(Category("c", services.toList(), link))))

    private fun controller(vararg tabs: LayerSection, acceptAll: Boolean = false, initialState: InitialState? = null) =
        layerController(manager, tabs.toList(), acceptAll, initialState) { saved += it }

    private fun render(controller: LayerController): CardPage {
        lateinit var shown: CardPage
        controller.render { page, _, _ -> shown = page }
        return shown
    }

    private fun lines(details: ServiceDetails) =
        render(controller(tab(card("maps", PredefinedUISingleServiceCardContent(details))))).sections[0].categories[0].items[0].lines

    /** Of essential, maps and analytics. */
    private fun consents() = saved.last().single().map { it.consent.status }

    @Test
    fun rendersTabsOfCategoriesAndServices() {
        val services = LayerSection("all", ServicesContent(listOf(Category("c", listOf(card("analytics"))))))
        val simple = card("info", PredefinedUISimpleCardContent("text"))
        val page = render(controller(tab(card("maps", items = listOf(ToggleItem("maps", "On"))), simple), services))
        val (maps, info) = page.sections[0].categories[0].items
        val state = maps.mainLink!!.state
        // The page starts at 0 and maps starts checked. Its extra toggle shares the same state
        // object as the main toggle.
        assertEquals(listOf(0, true, state), listOf(page.page, state.checked, maps.itemLinks!![0].state))
        assertEquals(CardItem("info", "info", null, null, listOf(CardLine(null, "text")), null), info)
        val analytics = page.sections[1].categories[0]
        val item = analytics.items[0]
        // ServicesContent categories get no section link, and a default ServiceDetails gives no
        // lines.
        assertEquals(listOf(null, listOf<CardLine>(), false), listOf(analytics.sectionLink, item.lines, item.mainLink!!.state.checked))
        // The second value of InitialState chooses the page, even when the tab is empty.
        assertEquals(2, render(controller(tab(), initialState = InitialState(null, 2))).page)
    }

    @Test
    fun buildsLinesByContent() {
        // A text value becomes the line text, a URL becomes a link described by its host without
        // www, and a complex value becomes a list of items.
        val entries = listOf(Entry("T", TextValue("x")), Entry("U", UrlValue("https://www.a.example/p")), Entry("C", ComplexValue(listOf("c"))))
        val url = WebLink("https://www.a.example/p", "a.example")
        val custom = listOf(CardLine("T", "x"), CardLine("U", link = url), CardLine("C", items = listOf("c")))
        // When there are custom entries, only they are shown, and the extra entry and closing text
        // are left out.
        assertEquals(custom, lines(ServiceDetails(entries, Entry("E", TextValue("e")), closing = "end")))
        val short = ServiceDetails(displayLength = DisplayLength.SHORT, intro = "hi", purposes = listOf("p"), dataList = listOf("d"), detailText = "more", storage = " ")
        // SHORT keeps only the intro and the purposes, and drops the data list, the detail text
        // and the blank storage.
        assertEquals(listOf(CardLine(null, "hi"), CardLine("Purposes", items = listOf("p"))), lines(short))
        val full = ServiceDetails(
            extraEntry = Entry("E", TextValue("e")), processor = "Ltd", dataList = listOf("d"), hideExtraList = true, extraList = listOf("x"),
            legalInfo = LegalInfo(" ", "law"), detailText = "more", links = ServiceLinks("https://www.a.example/p", null, "", "https://b.example"), closing = "end"
        )
        val expected = listOf(
            CardLine("Processor", "Ltd"), CardLine("Data", "collected", listOf("d")), CardLine("Details", "more"), CardLine("Listed", "in", listOf("law")),
            CardLine("Privacy", link = url), CardLine("More", link = WebLink("https://b.example", "b.example")), CardLine("E", "e"), CardLine(null, "end")
        )
        // The blank legal title falls back to the label pair. The null and empty links and the
        // hidden extra list give no line, and the extra entry and the closing text come last.
        assertEquals(expected, lines(full))
        // Content of a kind the controller does not handle fails with NotImplementedError.
        assertThrows(NotImplementedError::class.java) { render(controller(tab(card("x", object : CardContent {})))) }
    }

    @Test
    fun savesChoices() {
        val controller = controller(tab(card("analytics")))
        assertEquals(ShowLayer.FIRST_LAYER, manager.resolveShowLayer())
        render(controller).sections[0].categories[0].items[0].mainLink!!.state.checked = true
        controller.handleAction(ActionKind.SAVE)
        assertEquals(listOf(true, true, true), consents())
        assertEquals(ShowLayer.NONE, manager.resolveShowLayer())
        controller.handleAction(ActionKind.DENY_ALL)
        // Deny-all keeps essential on.
        assertEquals(listOf(true, false, false), consents())
        controller.handleAction(ActionKind.ACCEPT_ALL)
        controller.handleAction(ActionKind.MORE)
        // There are three saves, not four, so MORE saves nothing and the last save is the
        // accept-all.
        assertEquals(listOf(3, true), listOf(saved.size, consents()[2]))
    }

    @Test
    fun togglesAgainstTheDefault() {
        // With acceptAll set and no initial state, toggling saves a denial, so maps goes off.
        controller(acceptAll = true).handleAction(ActionKind.TOGGLE_ALL)
        assertEquals(false, consents()[1])
        // An initial value of false outranks acceptAll, so the toggle accepts and analytics comes
        // on.
        controller(acceptAll = true, initialState = InitialState(false, null)).handleAction(ActionKind.TOGGLE_ALL)
        assertEquals(true, consents()[2])
        controller(initialState = InitialState(true, null)).handleAction(ActionKind.TOGGLE_ALL)
        assertEquals(false, consents()[1])
    }

    @Test
    fun linksASection() {
        val controller = controller()
        val section = controller.buildSectionLink(Category("c", listOf(), link))!!
        assertEquals(listOf("About", "Why", "Learn more"), listOf(section.title, section.text, section.label))
        // Calling the section link saves with analytics switched on.
        section.callback()
        assertEquals(true, consents()[2])
        assertNull(controller.buildSectionLink(Category("c", listOf())))
    }
}
