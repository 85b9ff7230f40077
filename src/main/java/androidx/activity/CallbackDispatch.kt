package androidx.activity

import actions.ActionKind
import ui.layer.LayerController

/** A small lambda of the layer; kind 8 (a section link) toggles all services through the controller. */
class CallbackDispatch(private val kind: Int, private val payload: Any?) : () -> Unit {
    override fun invoke() = when (kind) {
        8 -> (payload as LayerController).handleAction(ActionKind.TOGGLE_ALL)
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
