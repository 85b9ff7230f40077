/*
 * Static helpers: one replaces every "##us_framework##" with the framework, or "CCPA" when it is
 * null; the other copies a vendor's three purpose lists into a StorageVendor.
 */
package util

import com.usercentrics.sdk.services.deviceStorage.models.StorageVendor
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

object FrameworkPlaceholder {
    @JvmStatic
    fun replace(template: String, framework: String?): String = template.replace("##us_framework##", framework ?: "CCPA")
}

object VendorMapper {
    @JvmStatic
    fun toStorageVendor(vendor: TCFVendor): StorageVendor =
        StorageVendor(vendor.purposes, vendor.legitimateInterestPurposes, vendor.specialPurposes)
}
