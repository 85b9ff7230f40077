/*
 * Bundles what the layer's actions need: defaults, labels, theme, owner and controller; it has no
 * behavior.
 */
package handlers

import buttons.ButtonLabels
import settings.LayerDefaults
import styling.Theme
import ui.layer.LayerController

class ActionHandler(
    val defaults: LayerDefaults,
    val showDetails: Boolean,
    val owner: Any?,
    val buttonLabels: ButtonLabels,
    val theme: Theme,
    val controller: LayerController
)
