/*
 * A layer's settings: titled sections of tab content, other settings and defaults.
 */
package settings

import uimodel.TabContent

class LayerSettings(val sections: List<LayerSection>, val settings: Any?, val defaults: LayerDefaults)

class LayerSection(val title: String, val content: TabContent)

class LayerDefaults(val acceptAll: Boolean)
