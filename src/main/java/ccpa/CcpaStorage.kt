/*
 * Stores CCPA data per version as its privacy string under "consent_ccpa_<version>"; CcpaStorage
 * reads through its one version.
 */
package ccpa

import com.usercentrics.ccpa.CCPAData
import storage.DeviceStorage
import storage.DeviceStorageImpl
import storage.KeyValueStorage

class CcpaStorage(@JvmField val deviceStorage: DeviceStorage, @JvmField val version: Int) {
    /**
     * Throws a ClassCastException if the device storage is another implementation.
     */
    @JvmField
    val persistence = CcpaPersistence((deviceStorage as DeviceStorageImpl).keyValueStorage)

    fun getData(): CCPAData = persistence.load(version)
}

/** Keeps the CCPA data of each version as its privacy string. */
class CcpaPersistence(private val storage: KeyValueStorage) {
    fun save(version: Int, data: CCPAData) {
        storage.put(key(version), data.toString())
    }

    /**
     * A missing key loads that version with all flags null, for example "1---".
     */
    fun load(version: Int): CCPAData =
        storage.get(key(version), null)?.let(CCPAData::parse) ?: CCPAData(version, null, null, null)

    private fun key(version: Int) = "consent_ccpa_$version"
}
