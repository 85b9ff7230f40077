/*
 * Holds the replaceable legacy settings; additional consent mode applies only when TCF is also
 * enabled.
 */
package settings

import acm.AdditionalConsentMode
import legacy.LegacySettings

class SettingsLegacy(@JvmField var settings: LegacySettings, private val additionalConsentMode: AdditionalConsentMode) {
    fun isAdditionalConsentModeApplicable(): Boolean = settings.isTcfEnabled && additionalConsentMode.isEnabled()
}
