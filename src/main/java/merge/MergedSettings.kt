/*
 * The result of merging stored consents: essential changes, all services, the settings and new
 * services.
 */
package merge

import legacy.LegacyService
import legacy.LegacySettings

class MergedSettings(
    @JvmField val essentialChanges: List<LegacyService>,
    @JvmField val services: List<LegacyService>,
    @JvmField val settings: LegacySettings,
    @JvmField val newServices: List<LegacyService>
)
