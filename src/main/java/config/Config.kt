/*
 * Lists the CCPA region choices and wraps optional remote settings.
 */
package config

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

enum class CcpaRegion { US_CA_ONLY, US, ALL }

class SettingsData(@JvmField val settings: UsercentricsSettings?)
