package actions

import mapping.ToggleState
import uimodel.ToggleItem

/** The actions of the layer's buttons, in this order. */
enum class ActionKind { ACCEPT_ALL, DENY_ALL, SAVE, MORE, TOGGLE_ALL }

/** A toggle of a card with its state. */
data class LinkItem(val item: ToggleItem, val state: ToggleState)
