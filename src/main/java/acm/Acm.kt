/*
 * Builds and persists the additional-consent string; acString starts as the stored value, and each
 * update rewrites both acString and the stored value.
 */
package acm

import storage.DeviceStorageImpl
import storage.StorageKey

interface AdditionalConsentMode {
    fun isEnabled(): Boolean

    fun acceptAll()

    fun updateProviders(providerIds: List<Int>)
}

/** The additional-consent string "2~<ids joined by .>~dv.", kept in the device storage. */
class AdditionalConsentModeImpl(
    private val deviceStorage: DeviceStorageImpl,
    private val enabled: Boolean,
    private val providerIds: List<Int>
) : AdditionalConsentMode {
    @JvmField
    var acString: String? = deviceStorage.keyValueStorage.get(StorageKey.AC_STRING.key(), null)

    override fun isEnabled(): Boolean = enabled

    /**
     * Uses the ids given at construction.
     */
    override fun acceptAll() = updateProviders(providerIds)

    override fun updateProviders(providerIds: List<Int>) {
        // Ids [1, 3] give "2~1.3~dv."; an empty list gives "2~~dv.".
        val text = "2~" + providerIds.joinToString(".") + "~dv."
        acString = text
        deviceStorage.keyValueStorage.put(StorageKey.AC_STRING.key(), text)
    }
}
