package ui.layer

import cards.CardItem
import cards.SectionLink
import rendering.LayerRenderer

interface LayerView {
    fun render(renderer: LayerRenderer)
}

/** The second layer's page: the tab shown first ([page]) and the tabs. */
data class CardPage(val page: Int, val sections: List<CardSection>)

data class CardSection(val title: String, val categories: List<CardCategory>)

data class CardCategory(val title: String, val items: List<CardItem>, val sectionLink: SectionLink?)
