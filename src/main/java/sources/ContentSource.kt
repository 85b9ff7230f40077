package sources

import android.content.Context
import ui.layer.LayerController

/** A small lambda of the layer; kind 3 gives the context, kind 4 the controller. */
class ContentSource(private val kind: Int, private val payload: Any?) : () -> Any {
    override fun invoke(): Any = when (kind) {
        3 -> payload as Context
        4 -> payload as LayerController
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
