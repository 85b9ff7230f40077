/*
 * Drives ConsentManager through region, first-load, merge and show-layer scenarios. manager()
 * wires real settings, location, TCF, rule and storage objects around one shared
 * DeviceStorageImpl, and each check loads before reading the variant, consents, actions or logged
 * cause. Managers in a test share the "consent" preferences, so earlier loads and put() calls set
 * the state later ones see.
 */
package consent.flow

import acm.AdditionalConsentModeImpl
import ccpa.CcpaStorage
import com.usercentrics.ccpa.CCPAData
import com.usercentrics.sdk.services.deviceStorage.models.StorageVendor
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import config.CcpaRegion
import config.SettingsData
import events.ConsentEventDispatcher
import facade.DataFacade
import facade.SettingsService
import gvl.VendorList
import legacy.ConsentAction
import legacy.GdprOptions
import legacy.LegacyService
import legacy.LegacySettings
import location.LocationService
import logging.Logger
import model.ShowLayer
import model.Variant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import orchestrator.SettingsOrchestrator
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import rules.CcpaConsentRules
import rules.GdprConsentRules
import rules.TcfConsentRules
import settings.SettingsLegacy
import storage.DeviceStorageImpl
import storage.StorageKey
import tcf.TcfService

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val storage = DeviceStorageImpl(context)
    /**
     * Collects every action the dispatcher sends, across all managers in a test.
     */
    private val events = mutableListOf<ConsentAction>()
    private val day = 86_400_000L

    /**
     * consents() and actions() report services in this order: essential, byDefault, optional.
     */
    private fun services() = listOf(LegacyService("essential", true, null), LegacyService("byDefault", false, true), LegacyService("optional", false, null))

    private fun manager(
        country: String? = "DE", region: String? = null, services: List<LegacyService> = services(),
        gdpr: GdprOptions? = null, ccpa: CCPASettings? = null, framework: String? = null, tcf: TCF2Settings? = null,
        noShow: Boolean = false, resurfaceSeconds: Long? = null, vendors: List<TCFVendor> = listOf(),
        storedVendors: Map<Int, StorageVendor> = mapOf()
    ): ConsentManager {
        // Provider ids 1 and 2 appear in the stored AC string as "1.2" in the US case below and
        // are absent in the German one.
        val acm = AdditionalConsentModeImpl(storage, true, listOf(1, 2))
        val settingsLegacy = SettingsLegacy(LegacySettings("s1", services, gdpr, ccpa, framework, tcf != null, resurfaceSeconds), acm)
        val location = LocationService(UsercentricsLocation(country, region))
        val facade = DataFacade(SettingsService(SettingsData(UsercentricsSettings())), settingsLegacy, storage, ConsentEventDispatcher(listOf { events.add(it) }))
        val logger = Logger()
        val tcfService = TcfService(tcf, location, vendors, storedVendors, VendorList(VendorList.Metadata(1)), storage, acm)
        return ConsentManager(
            facade, storage, settingsLegacy, location, tcfService, CcpaConsentRules(CcpaStorage(storage, 1), storage, logger),
            TcfConsentRules(storage, logger), GdprConsentRules(storage, logger), SettingsOrchestrator(noShow), acm, logger
        )
    }

    /**
     * load(false) runs a later load that merges with what storage already holds.
     */
    private fun ConsentManager.load(initial: Boolean = true) = apply { updateVariant("controller", initial) }

    private fun ConsentManager.consents() = settingsLegacy.settings.services.map { it.consent.status }

    private fun ConsentManager.actions() = settingsLegacy.settings.services.map { it.consent.history.lastOrNull()?.action }

    /**
     * Clears the same "consent" file DeviceStorageImpl uses; commit finishes before the next
     * manager reads it.
     */
    private fun reset() = context.getSharedPreferences("consent", 0).edit().clear().commit()

    /**
     * Stores the raw toString form, so timestamps go in as decimal milliseconds that storage
     * parses back with toLong.
     */
    private fun put(key: StorageKey, value: Any) = storage.keyValueStorage.put(key.key(), value.toString())

    /** The logged cause when the first layer is shown, else "NONE". */
    private fun ConsentManager.cause(): String =
        if (resolveShowLayer() == ShowLayer.NONE) "NONE" else ShadowLog.getLogsForTag("Consent").last().msg.substringAfter("cause: ")

    @Test
    fun updateVariantFollowsRegionRules() {
        // With the CA-only region, California gets CCPA while New York falls back to DEFAULT.
        val caOnly = CCPASettings(true, CcpaRegion.US_CA_ONLY, false, null)
        assertEquals(Variant.CCPA, manager("US", "CA", ccpa = caOnly).load().variant)
        assertEquals(Variant.DEFAULT, manager("US", "NY", ccpa = caOnly).load().variant)
        assertEquals(Variant.CCPA, manager("US", "CA", framework = "VCDPA").load().variant)
        val us = CCPASettings(true, CcpaRegion.US, false, null)
        assertEquals(Variant.CCPA, manager("US", "NY", ccpa = us).load().variant)
        // The US region covers any US state but not Germany; ALL covers Germany too.
        assertEquals(Variant.DEFAULT, manager("DE", ccpa = us).load().variant)
        assertEquals(Variant.CCPA, manager("DE", ccpa = CCPASettings(true, CcpaRegion.ALL, false, null)).load().variant)
        // Any TCF settings choose TCF.
        assertEquals(Variant.TCF, manager(tcf = TCF2Settings(false, false, false, false, false, null)).load().variant)
        // CCPA settings whose first flag is false choose DEFAULT even with ALL.
        assertEquals(Variant.DEFAULT, manager(ccpa = CCPASettings(false, CcpaRegion.ALL, false, null)).load().variant)
    }

    @Test
    fun firstLoadAcceptsImplicitlyOnlyWhereItApplies() {
        val all = listOf(true, true, true)
        val implicit = List(3) { ConsentAction.NON_EU_REGION }
        assertEquals(all, manager(noShow = true).load().consents())
        val ccpa = manager("US", "CA", ccpa = CCPASettings(true, CcpaRegion.US_CA_ONLY, false, null)).load()
        assertEquals(all, ccpa.consents())
        // CCPA users get every service accepted, each recorded as NON_EU_REGION.
        assertEquals(implicit, ccpa.actions())
        assertEquals(all, manager("US", gdpr = GdprOptions(true, null)).load().consents())
        val gdprOnlyInEu = TCF2Settings(true, false, false, false, false, listOf(1, 2))
        // TCF limited to EU users, seen from the US, accepts everything, stores an empty TC string
        // and writes an AC string listing providers 1 and 2.
        assertEquals(all, manager("US", tcf = gdprOnlyInEu).load().consents())
        assertEquals("", storage.keyValueStorage.get(StorageKey.TC_STRING.key(), null))
        assertEquals("2~1.2~dv.", storage.keyValueStorage.get(StorageKey.AC_STRING.key(), null))

        val inEu = manager("DE", tcf = gdprOnlyInEu).load()
        // In Germany only essential and byDefault start on, every action is INITIAL_PAGE_LOAD, and
        // the AC string lists no providers.
        assertEquals(listOf(true, true, false), inEu.consents())
        assertEquals(List(3) { ConsentAction.INITIAL_PAGE_LOAD }, inEu.actions())
        assertEquals("2~~dv.", storage.keyValueStorage.get(StorageKey.AC_STRING.key(), null))
        assertEquals(listOf(true, true, false), manager("DE", gdpr = GdprOptions(true, null)).load().consents())

        // CCPA configured but another variant: the CCPA state is reset
        manager("DE", ccpa = CCPASettings(true, CcpaRegion.US_CA_ONLY, false, null)).load()
        // The reset leaves the timestamp at 0 and the stored data printing as "1---".
        assertEquals(0L, storage.ccpaTimestamp())
        assertEquals("1---", CcpaStorage(storage, 1).getData().toString())
    }

    @Test
    fun laterLoadMergesStoredConsents() {
        // The first load stores true, true, false for essential, byDefault and optional.
        manager().load()
        val changed = listOf(LegacyService("essential", true, null), LegacyService("optional", true, null), LegacyService("new", false, true))
        // optional becomes essential and so turns true with ESSENTIAL_CHANGE; "new" starts on with
        // INITIAL_PAGE_LOAD; byDefault is gone.
        val later = manager(services = changed).load(false)
        assertEquals(listOf(true, true, true), later.consents())
        assertEquals(ConsentAction.ESSENTIAL_CHANGE, later.actions()[1])
        assertEquals(ConsentAction.INITIAL_PAGE_LOAD, later.actions()[2])
        assertEquals(listOf(ConsentAction.ESSENTIAL_CHANGE), events)
        // saveSettings writes only the current services, so byDefault drops out of storage.
        assertEquals(mapOf("essential" to true, "optional" to true, "new" to true), storage.storedConsents())

        // outside the EU with the EU-only option, new services are accepted implicitly
        reset()
        manager("US", gdpr = GdprOptions(false, null)).load()
        val implicit = manager("US", gdpr = GdprOptions(true, null), services = services() + LegacyService("new", false, false)).load(false)
        // The stored false for optional survives the later load, while the added service is
        // accepted as NON_EU_REGION.
        assertEquals(listOf(true, true, false, true), implicit.consents())
        assertEquals(ConsentAction.NON_EU_REGION, implicit.actions()[3])
        assertEquals(false, storage.storedConsents()["optional"])
    }

    @Test
    fun defaultShowLayerCauses() {
        assertThrows(IllegalStateException::class.java) { manager().resolveShowLayer() }
        assertEquals(ShowLayer.NONE, manager(noShow = true).resolveShowLayer())
        assertEquals("[GDPR] This user has not yet provided consent", manager().load().cause())
        assertEquals("NONE", manager("US", gdpr = GdprOptions(true, null)).load().cause())
        // The last interaction is 40 days back: with no reshow option nothing is shown, a reshow
        // value of 1 is exceeded and a value of 2 is not.
        put(StorageKey.LAST_INTERACTION, System.currentTimeMillis() - 40 * day)
        assertEquals("NONE", manager().load(false).cause())
        assertEquals(
            "[GDPR] The 'Reshow GDPR CMP' option is enabled and the configured time has passed",
            manager(gdpr = GdprOptions(false, 1)).load(false).cause()
        )
        assertEquals("NONE", manager(gdpr = GdprOptions(false, 2)).load(false).cause())
        // The resurface time, in seconds, lies one day ago, after the 40-day-old last interaction,
        // so the manual resurface cause fires.
        val resurface = (System.currentTimeMillis() - day) / 1000
        assertEquals("The 'Manual Resurface option' on Admin Interface was triggered", manager("US", gdpr = GdprOptions(true, null), resurfaceSeconds = resurface).load(false).cause())
        // A stored "TRUE" flag yields the settings-version cause for a default GDPR manager.
        put(StorageKey.USER_ACTION_REQUIRED, "TRUE")
        assertEquals("Settings version has changed", manager().load(false).cause())
    }

    @Test
    fun ccpaShowLayerCauses() {
        fun ccpa(firstVisit: Boolean, reshowDays: Int?) =
            manager("US", "CA", ccpa = CCPASettings(true, CcpaRegion.US_CA_ONLY, firstVisit, reshowDays), framework = "CPRA").load()
        assertEquals("[CPRA] The 'Show CMP on first time visit' option is enabled and it is the first initialization", ccpa(true, null).cause())
        assertEquals("NONE", ccpa(false, null).cause())
        put(StorageKey.CCPA_TIMESTAMP, System.currentTimeMillis() - 40 * day)
        // A CCPA timestamp 40 days old exceeds a 30-day reshow but not a 50-day one.
        assertEquals("[CPRA] The 'Reshow CPRA CMP' configured time has passed", ccpa(false, 30).cause())
        assertEquals("NONE", ccpa(false, 50).cause())
        // Once CCPA data is saved through the persistence, the 30-day case also reports NONE.
        CcpaStorage(storage, 1).persistence.save(1, CCPAData(1, true, true, false))
        assertEquals("NONE", ccpa(false, 30).cause())
    }

    @Test
    fun tcfShowLayerCauses() {
        // Vendor 7 declares purposes 1 and 2; tcf() runs a later load and stores vendor 7 as known
        // only when stored is given.
        val vendor = TCFVendor(7, listOf(1, 2), listOf(), listOf())
        fun tcf(legalBasis: Boolean = false, newVendor: Boolean = false, period: Boolean = false, atp: Boolean = false, stored: StorageVendor? = null) =
            manager(tcf = TCF2Settings(false, legalBasis, newVendor, period, atp, listOf(3, 1)), vendors = listOf(vendor),
                storedVendors = stored?.let { mapOf(7 to it) } ?: mapOf()).load(false)
        assertEquals("[TCF] This user has not yet provided consent (not even on GDPR services)", tcf().cause())
        // After an interaction 400 days ago, with no resurface option set, nothing is shown.
        put(StorageKey.LAST_INTERACTION, System.currentTimeMillis() - 400 * day)
        assertEquals("NONE", tcf().cause())
        // Stored purposes 1 to 3 cover the vendor's 1 and 2, so neither the legal-basis check nor
        // the new-vendor check fires.
        val known = StorageVendor(listOf(1, 2, 3), listOf(), listOf())
        assertEquals("NONE", tcf(legalBasis = true, newVendor = true, stored = known).cause())
        // A stored vendor with purpose 1 alone lacks purpose 2, so the legal-basis option fires.
        assertEquals(
            "[TCF] The 'Resurface UI' option is enabled and selected vendors include undisclosed or changes in their declared Legal Basis",
            tcf(legalBasis = true, stored = StorageVendor(listOf(1), listOf(), listOf())).cause()
        )
        // With no stored vendor, vendor 7 counts as new.
        assertEquals("[TCF] The 'Resurface UI' option is enabled and a new vendor was added from the GVL", tcf(newVendor = true).cause())
        assertEquals("[TCF] The 'Resurface UI' option is enabled configured time has passed", tcf(period = true).cause())
        // An AC string listing only provider 1 differs from the settings' list of 3 and 1, so the
        // ATP option fires; listing 1 and 3 gives NONE.
        put(StorageKey.AC_STRING, "2~1~dv.")
        assertEquals("[TCF] The 'Resurface ATP list' option is enabled and Ad Technology Providers changed", tcf(atp = true).cause())
        put(StorageKey.AC_STRING, "2~1.3~dv.")
        assertEquals("NONE", tcf(atp = true).cause())
    }
}
