/*
 * Builds one consent setup for the example and the tests. consentManager wires device storage on
 * the Robolectric application, a German location, three legacy services and the GDPR, TCF and CCPA
 * rule sets into a ConsentManager. layerController then puts a LayerController over that manager.
 * Both use the same "controller" key, once in updateVariant and once in the controller, so build
 * the manager with consentManager before calling layerController. LABELS holds the texts that the
 * card lines take their titles and captions from.
 */
package example

import acm.AdditionalConsentModeImpl
import model.LayerLabels
import buttons.ButtonLabels
import ccpa.CcpaStorage
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import config.SettingsData
import consent.flow.ConsentManager
import core.*
import events.ConsentEventDispatcher
import facade.*
import legacy.*
import location.LocationService
import logging.Logger
import mapping.CardMapper
import model.*
import orchestrator.SettingsOrchestrator
import org.robolectric.RuntimeEnvironment
import rules.*
import settings.*
import state.InitialState
import storage.DeviceStorageImpl
import styling.Theme
import tcf.TcfService
import ui.layer.LayerController
import uimodel.CategoryLabels

// An app's wiring, shared by the example and the tests.

/** A GDPR user on the first load: "essential", "maps" (on by default) and "analytics". */
fun consentManager(): ConsentManager {
    val storage = DeviceStorageImpl(RuntimeEnvironment.getApplication())
    val logger = Logger()
    val acm = AdditionalConsentModeImpl(storage, false, listOf())
    // The tests expect maps to start checked and analytics to start off, and expect essential to
    // stay on after a deny-all.
    val services = listOf(LegacyService("essential", true, true), LegacyService("maps", false, true), LegacyService("analytics", false, false))
    val legacy = SettingsLegacy(LegacySettings("settings", services, null, null, null, false, null), acm)
    val location = LocationService(UsercentricsLocation("DE", null))
    val facade = DataFacade(SettingsService(SettingsData(UsercentricsSettings())), legacy, storage, ConsentEventDispatcher(listOf()))
    val tcf = TcfService(null, location, listOf(), mapOf(), null, storage, acm)
    return ConsentManager(
        facade, storage, legacy, location, tcf, CcpaConsentRules(CcpaStorage(storage, 1), storage, logger),
        TcfConsentRules(storage, logger), GdprConsentRules(storage, logger), SettingsOrchestrator(false), acm, logger
    ).apply { updateVariant("controller", true) }
}

val LABELS = LayerLabels(
    ServiceLabels(
        "Processor", "Purposes", "Technologies", "Storage", ListLabels("Data", "collected"), ListLabels("Extra", "also"),
        LegalLabels("Legal", "Listed", "in"), "Details", LinkLabels("Privacy", "Cookies", "Opt-out", "More")
    ),
    ButtonLabels(), CategoryLabels("Learn more")
)

/**
 * The tests use the trailing coordinator lambda to receive each save, as a list of service lists.
 * acceptAll goes into LayerDefaults, and initialState sets the toggle default and the start page.
 */
fun layerController(
    manager: ConsentManager, tabs: List<LayerSection>, acceptAll: Boolean = false,
    initialState: InitialState? = null, coordinator: Coordinator
) = LayerController(
    RuntimeEnvironment.getApplication(), CardMapper(manager.settingsLegacy), manager, ViewHandlers(),
    LayerSettings(tabs, null, LayerDefaults(acceptAll)), "controller", ConfigOwner(null), initialState, Navigator(),
    LABELS, Theme(), false, coordinator, LinksSettings(), null
)
