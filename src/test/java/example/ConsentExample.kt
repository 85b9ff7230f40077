/*
 * Runs one consent pass end to end. A manager that still needs the first layer renders a services
 * tab, the analytics toggle is switched on in the rendered page, and saving leaves no layer to
 * show. The printed page and saved statuses let a reader see what the controller produced.
 */
package example

import actions.ActionKind
import model.ShowLayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.LayerSection
import ui.layer.CardPage
import uimodel.*

/** An app shows the second layer; the user switches analytics on and saves. */
@RunWith(RobolectricTestRunner::class)
class ConsentExample {
    @Test
    fun secondLayer() {
        val manager = consentManager()
        val before = manager.resolveShowLayer()
        println("first load: $before")
        val maps = ServiceDetails(intro = "Shows maps.", processor = "Maps Ltd.", links = ServiceLinks("https://www.maps.example/privacy", null, " ", null))
        val services = listOf(
            UIService("maps", "Maps", null, PredefinedUISingleServiceCardContent(maps), ToggleItem("maps", "On")),
            UIService("analytics", "Analytics", null, PredefinedUISingleServiceCardContent(ServiceDetails(intro = "Counts visits.")), ToggleItem("analytics", "On"))
        )
        val tab = LayerSection("Services", CategorizedContent(listOf(Category("Functional", services))))
        // The render callback fills this in, and it must be set before the toggle is changed
        // below, or reading it throws.
        lateinit var page: CardPage
        val controller = layerController(manager, listOf(tab)) { saved -> println("saved: " + saved.single().joinToString { "${it.id}=${it.consent.status}" }) }
        controller.render { shown, _, _ -> page = shown; print(shown) }
        // Items keep the order of the services list, so index 1 is analytics, and the save that
        // follows picks up this toggle.
        page.sections[0].categories[0].items[1].mainLink!!.state.checked = true
        controller.handleAction(ActionKind.SAVE)
        val after = manager.resolveShowLayer()
        println("after saving: $after")
        assertEquals(listOf(ShowLayer.FIRST_LAYER, ShowLayer.NONE), listOf(before, after))
    }

    private fun print(page: CardPage) = page.sections.forEach { tab ->
        tab.categories.forEach { category ->
            println("${tab.title} / ${category.title}")
            category.items.forEach { item ->
                println("  ${item.title}: " + if (item.mainLink!!.state.checked) "on" else "off")
                // Each line prints its title, or a dash when it has none, followed by its text,
                // link description and list items.
                item.lines.forEach { println("    ${it.title ?: "-"}: " + (listOfNotNull(it.text, it.link?.description) + it.items).joinToString()) }
            }
        }
    }
}
