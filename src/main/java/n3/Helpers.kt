package n3

import legacy.LegacyService

object s_2 {
    /** The [services] with each one replaced by the service of the same id in [replacements]. */
    @JvmStatic
    fun B(services: List<LegacyService>, replacements: List<LegacyService>): List<LegacyService> =
        services.map { service -> replacements.firstOrNull { it.id == service.id } ?: service }
}
