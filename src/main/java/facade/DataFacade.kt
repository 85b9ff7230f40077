/*
 * Writes and merges consents in the shared settings held by settingsLegacy. Saving records a
 * history entry on each passed service, swaps those services into the settings by id and persists
 * them. Merging carries stored decisions onto the current services in place. Applying a transfer
 * object works on copies instead.
 */
package facade

import com.usercentrics.sdk.v2.consent.data.DataTransferObject
import config.SettingsData
import events.ConsentEventDispatcher
import legacy.ConsentAction
import legacy.ConsentType
import legacy.LegacyConsent
import legacy.LegacyConsentHistory
import legacy.LegacyService
import legacy.LegacySettings
import legacy.ServiceLists
import merge.MergedSettings
import settings.SettingsLegacy
import storage.DeviceStorage
import storage.DeviceStorageImpl
import storage.StorageKey

class SettingsService(@JvmField var settingsData: SettingsData?)

class DataFacade(
    @JvmField val settingsService: SettingsService,
    @JvmField val settingsLegacy: SettingsLegacy,
    @JvmField val deviceStorage: DeviceStorage,
    @JvmField val eventDispatcher: ConsentEventDispatcher
) {
    /**
     * Every storage call casts, so another DeviceStorage implementation fails here with a
     * ClassCastException.
     */
    private val storage get() = deviceStorage as DeviceStorageImpl

    /** Adds a history entry to each service and stores the settings; an explicit save stores the interaction time. */
    fun saveConsents(controllerId: String, services: List<LegacyService>, action: ConsentAction, type: ConsentType) {
        // One timestamp serves all history entries and the interaction time of this save.
        val now = System.currentTimeMillis()
        services.forEach { record(it, it.consent.status, action, type, now) }
        val current = settingsLegacy.settings
        // Mask 16381 has bit 2 clear and bits 4, 8 and 16 set, so only the services are replaced.
        // Passed services whose ids aren't already in the settings are ignored by replaceById.
        val settings = LegacySettings.copy(current, ServiceLists.replaceById(current.services, services), null, null, null, 16381)
        settingsLegacy.settings = settings
        storage.saveSettings(settings, settings.services)
        storage.keyValueStorage.put(StorageKey.CONTROLLER_ID.key(), controllerId)
        if (type == ConsentType.EXPLICIT) {
            storage.keyValueStorage.put(StorageKey.LAST_INTERACTION.key(), now.toString())
        }
    }

    /**
     * Carries the stored consents onto the current services. New services (none stored) start
     * from their defaults; essential changes (essential now, stored without consent) get consent.
     */
    fun mergeSettings(): MergedSettings {
        val stored = storage.storedConsents()
        val settings = settingsLegacy.settings
        // Both lists are taken before the loop below changes any consent.
        val newServices = settings.services.filter { it.id !in stored }
        val essentialChanges = settings.services.filter { it.isEssential && stored[it.id] == false }
        for (service in settings.services) {
            // A service with nothing stored and acceptedByDefault null gets status false; if it is
            // essential, its consent still becomes true.
            val status = stored[service.id] ?: (service.acceptedByDefault == true)
            service.consent = LegacyConsent(service.consent.history, status || service.isEssential)
        }
        // The services argument and settings.services are the same list, already updated.
        return MergedSettings(essentialChanges, settings.services, settings, newServices)
    }

    /** Returns [services] with the consents of [dto] applied to copies of those it names. */
    fun applyConsent(controllerId: String, services: List<LegacyService>, dto: DataTransferObject): List<LegacyService> =
        services.map { service ->
            dto.consents[service.id]?.let { status ->
                LegacyService(service.id, service.isEssential, service.acceptedByDefault, service.consent).also { record(it, status, dto.action, dto.type, dto.timestamp) }
            } ?: service
        }

    /**
     * Replaces the consent object, appending to a copy of the history.
     */
    private fun record(service: LegacyService, status: Boolean, action: ConsentAction, type: ConsentType, timestamp: Long) {
        service.consent = LegacyConsent(service.consent.history + LegacyConsentHistory(action, status, type, timestamp), status)
    }
}
