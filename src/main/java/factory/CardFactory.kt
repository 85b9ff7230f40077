package factory

import actions.LinkItem
import cards.CardItem
import mapping.CardMapper
import mapping.ToggleState
import uimodel.UIService

/** The card of a services tab: the service's toggles, without detail lines. */
class CardFactory {
    fun create(service: UIService, state: ToggleState, mapper: CardMapper): CardItem {
        val mainLink = service.mainItem?.let { LinkItem(it, state) }
        val itemLinks = service.items?.map { LinkItem(it, mapper.itemState(service.id, it)) }
        return CardItem(service.id, service.title, service.description, mainLink, emptyList(), itemLinks)
    }
}
