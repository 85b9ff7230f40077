/*
 * Holds what showing a layer needs: settings, link settings and view.
 */
package layout

import core.LinksSettings
import ui.layer.LayerView

class RenderConfig(val settings: Any?, val linksSettings: LinksSettings, val view: LayerView)
