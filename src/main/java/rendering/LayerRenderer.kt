package rendering

import handlers.ActionHandler
import layout.RenderConfig
import ui.layer.CardPage

/** Shows the layer's page; implemented by the app. */
fun interface LayerRenderer {
    fun show(page: CardPage, config: RenderConfig, handler: ActionHandler)
}
