/*
 * Models legacy consent: services carry a current status plus the history of saved decisions, and
 * settings carry optional GDPR and CCPA options. copy rebuilds settings field by field, so callers
 * replace whole objects rather than mutate them. The exception is a service's consent, which is
 * reassigned in place.
 */
package legacy

import com.usercentrics.sdk.v2.settings.data.CCPASettings

enum class ConsentAction { NON_EU_REGION, INITIAL_PAGE_LOAD, ESSENTIAL_CHANGE, ACCEPT_ALL_SERVICES, DENY_ALL_SERVICES, UPDATE_SERVICES }

enum class ConsentType { EXPLICIT, IMPLICIT }

/** One saved decision in a service's consent history. */
data class LegacyConsentHistory(val action: ConsentAction, val status: Boolean, val type: ConsentType, val timestamp: Long)

class LegacyConsent(@JvmField val history: List<LegacyConsentHistory>, @JvmField val status: Boolean)

/**
 * A new service starts with an empty history and no consent.
 */
class LegacyService(
    @JvmField val id: String,
    @JvmField val isEssential: Boolean,
    @JvmField val acceptedByDefault: Boolean?,
    @JvmField var consent: LegacyConsent = LegacyConsent(emptyList(), false)
)

class GdprOptions(@JvmField val displayCmpOnlyToEUUsers: Boolean, @JvmField val reshowCmpInterval: Int?)

class LegacySettings(
    @JvmField val settingsId: String,
    @JvmField val services: List<LegacyService>,
    @JvmField val gdpr: GdprOptions?,
    @JvmField val ccpa: CCPASettings?,
    @JvmField val framework: String?,
    @JvmField val isTcfEnabled: Boolean,
    /** In seconds. */
    @JvmField val manualResurfaceTimestamp: Long?
) {
    /**
     * Mask bit 2 keeps the old services; otherwise the services argument is used and must be
     * non-null. Bit 4 keeps gdpr, 8 keeps ccpa and 16 keeps framework. settingsId, isTcfEnabled
     * and manualResurfaceTimestamp are always kept.
     */
    companion object {
        /** A copy of [settings]; a bit of [mask] that is 0 takes the argument (1 services, 2 gdpr, 3 ccpa, 4 framework). */
        @JvmStatic
        fun copy(settings: LegacySettings, services: List<LegacyService>?, gdpr: GdprOptions?, ccpa: CCPASettings?, framework: String?, mask: Int) =
            LegacySettings(
                settings.settingsId,
                if (mask and 2 != 0) settings.services else services!!,
                if (mask and 4 != 0) settings.gdpr else gdpr,
                if (mask and 8 != 0) settings.ccpa else ccpa,
                if (mask and 16 != 0) settings.framework else framework,
                settings.isTcfEnabled,
                settings.manualResurfaceTimestamp
            )
    }
}
