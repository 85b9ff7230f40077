/*
 * Links resolver to settings to storage so a resolver can reach SharedPreferences; the storage
 * reads strings and removes keys with apply.
 */
package uivariant

import android.content.SharedPreferences

/** Resolves the UI variant from the settings' storage. */
class VariantResolver(val settings: VariantSettings)

class VariantSettings(val storage: VariantStorage)

class VariantStorage(private val preferences: SharedPreferences) {
    fun getString(key: String, default: String?): String? = preferences.getString(key, default)

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }
}
