package legacy

object ServiceLists {
    /** The [services] with each one replaced by the service of the same id in [replacements]. */
    @JvmStatic
    fun replaceById(services: List<LegacyService>, replacements: List<LegacyService>): List<LegacyService> =
        services.map { service -> replacements.firstOrNull { it.id == service.id } ?: service }
}
