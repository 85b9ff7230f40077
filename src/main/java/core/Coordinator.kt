package core

import legacy.LegacyService

/** Told by the layer what each explicit choice saved. */
fun interface Coordinator {
    fun dispatch(saved: List<List<LegacyService>>)
}

class ConfigOwner(val owner: Any?)

class LinksSettings

class Navigator

class ViewHandlers
