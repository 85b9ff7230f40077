package mapping

import settings.SettingsLegacy
import uimodel.ToggleItem
import uimodel.UIService

/** A toggle's state; the layer's view switches it. */
class ToggleState(var checked: Boolean)

/** The cards' toggle states by service id, made from the current consents of [settingsLegacy]. */
class CardMapper(private val settingsLegacy: SettingsLegacy) {
    private val mapped = LinkedHashMap<String, ToggleState>()
    private var committed: Map<String, ToggleState> = emptyMap()

    fun serviceState(service: UIService): ToggleState = stateOf(service.id)

    /** An item switches the service it names, whichever card ([serviceId]) shows it. */
    fun itemState(serviceId: String, item: ToggleItem): ToggleState = stateOf(item.id)

    /** The states mapped since the last commit become those [decisions] reads. */
    fun commit() {
        committed = LinkedHashMap(mapped)
        mapped.clear()
    }

    fun decisions(): Map<String, Boolean> = committed.mapValues { it.value.checked }

    private fun stateOf(id: String) = mapped.getOrPut(id) {
        ToggleState(settingsLegacy.settings.services.any { it.id == id && it.consent.status })
    }
}
