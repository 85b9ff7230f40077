/*
 * Gathers TCF settings, vendors, stored vendors and device storage for one consent setup. It hands
 * out a copy of the vendor list, decides from settings and location whether GDPR applies, and
 * writes the TC string to storage.
 */
package tcf

import acm.AdditionalConsentMode
import com.usercentrics.sdk.services.deviceStorage.models.StorageVendor
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import gvl.VendorList
import location.LocationService
import storage.DeviceStorage
import storage.DeviceStorageImpl
import storage.StorageKey

interface Tcf

class TcfService(
    private val settings: TCF2Settings?,
    private val locationService: LocationService,
    private val vendors: List<TCFVendor>,
    @JvmField val storedVendors: Map<Int, StorageVendor>,
    @JvmField val vendorList: VendorList?,
    @JvmField val deviceStorage: DeviceStorage,
    @JvmField val additionalConsentMode: AdditionalConsentMode
) : Tcf {
    fun getTcfSettings(): TCF2Settings? = settings

    fun getVendors(): ArrayList<TCFVendor> = ArrayList(vendors)

    /**
     * GDPR is turned off only when settings limit it to EU users and the location is outside the
     * EU; null settings leave it on.
     */
    fun appliesGdpr(): Boolean = !(settings?.gdprApplyOnlyToEUUsers == true && !locationService.location.isInEU())

    fun updateTcString(tcString: String) {
        (deviceStorage as DeviceStorageImpl).keyValueStorage.put(StorageKey.TC_STRING.key(), tcString)
    }
}
