/*
 * Keeps consent state as strings in the app-private "consent" SharedPreferences. StorageKey names
 * each entry, KeyValueStorage reads and writes raw strings, and DeviceStorageImpl parses them into
 * timestamps or a JSON settings record. storedConsents finds nothing until saveSettings has
 * written that record.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import legacy.LegacyService
import legacy.LegacySettings
import org.json.JSONObject

interface DeviceStorage

enum class StorageKey {
    CCPA_TIMESTAMP, USER_ACTION_REQUIRED, LAST_INTERACTION, SETTINGS, CONTROLLER_ID, TC_STRING, AC_STRING, UI_VARIANT;

    /**
     * Each key is "consent_" plus the lowercase constant, so CCPA_TIMESTAMP is stored under
     * "consent_ccpa_timestamp"; renaming a constant moves its data.
     */
    fun key(): String = "consent_" + name.lowercase()
}

class KeyValueStorage(private val preferences: SharedPreferences) {
    fun get(key: String, default: String?): String? = preferences.getString(key, default)

    fun put(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }
}

/** The device's storage, in the app's SharedPreferences. */
class DeviceStorageImpl(context: Context) : DeviceStorage {
    @JvmField
    val keyValueStorage = KeyValueStorage(context.getSharedPreferences("consent", Context.MODE_PRIVATE))

    /**
     * A stored value that is not a whole decimal number makes toLong throw NumberFormatException.
     */
    fun lastInteractionTimestamp(): Long? = keyValueStorage.get(StorageKey.LAST_INTERACTION.key(), null)?.toLong()

    fun ccpaTimestamp(): Long? = keyValueStorage.get(StorageKey.CCPA_TIMESTAMP.key(), null)?.toLong()

    fun saveSettings(settings: LegacySettings, services: List<LegacyService>) {
        val consents = JSONObject()
        // A repeated service id keeps the last status, because JSONObject.put overwrites.
        services.forEach { consents.put(it.id, it.consent.status) }
        val stored = JSONObject().put("settingsId", settings.settingsId).put("consents", consents)
        keyValueStorage.put(StorageKey.SETTINGS.key(), stored.toString())
    }

    /** The consents that [saveSettings] stored, by service id. */
    fun storedConsents(): Map<String, Boolean> {
        val stored = keyValueStorage.get(StorageKey.SETTINGS.key(), null) ?: return emptyMap()
        val consents = JSONObject(stored).getJSONObject("consents")
        return consents.keys().asSequence().associateWith { consents.getBoolean(it) }
    }
}
