package com.usercentrics.sdk.v2.consent.data

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import legacy.ConsentAction
import legacy.ConsentType
import legacy.LegacyService

/** The consents of one save, by service id. */
class DataTransferObject(
    @JvmField val settings: UsercentricsSettings,
    @JvmField val settingsId: String,
    @JvmField val consents: Map<String, Boolean>,
    @JvmField val action: ConsentAction,
    @JvmField val type: ConsentType,
    @JvmField val timestamp: Long
) {
    companion object {
        /** Takes the services' current consents; a null [timestamp] is now. */
        fun create(settings: UsercentricsSettings, settingsId: String, services: List<LegacyService>, action: ConsentAction, type: ConsentType, timestamp: Long?) =
            DataTransferObject(settings, settingsId, services.associate { it.id to it.consent.status }, action, type, timestamp ?: System.currentTimeMillis())
    }
}
