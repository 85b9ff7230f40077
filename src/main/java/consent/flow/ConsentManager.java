/*
 * Decides which consent framework applies to the current user, seeds or refreshes each service's
 * consent state from it, records the user's explicit choices and decides whether the consent layer
 * must be shown. The required order is updateVariant, which picks the variant from the CCPA
 * settings, the location and the TCF flag and then calls initialize. initialize stores the
 * controller id and writes implicit consents through the data facade, and the explicit saves
 * depend on that id. resolveShowLayer reads the same variant plus stored timestamps and flags to
 * return either FIRST_LAYER or NONE. The services list in settingsLegacy.settings is shared, and
 * its consent objects are replaced in place by every save path.
 */
package consent.flow;

import acm.AdditionalConsentMode;
import acm.AdditionalConsentModeImpl;

import androidx.lifecycle.ValueDispatch;

import ccpa.CcpaStorage;

import com.usercentrics.ccpa.CCPAData;
import com.usercentrics.sdk.services.deviceStorage.models.StorageVendor;
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor;
import com.usercentrics.sdk.v2.consent.data.DataTransferObject;
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation;
import com.usercentrics.sdk.v2.settings.data.CCPASettings;
import com.usercentrics.sdk.v2.settings.data.TCF2Settings;
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings;

import config.CcpaRegion;
import config.SettingsData;

import facade.DataFacade;

import gvl.VendorList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import layers.LayerType;

import legacy.ConsentAction;
import legacy.ConsentType;
import legacy.GdprOptions;
import legacy.LegacyConsent;
import legacy.LegacyService;
import legacy.LegacySettings;
import legacy.ServiceLists;

import location.LocationService;

import logging.Logger;

import merge.MergedSettings;

import model.ShowLayer;
import model.Variant;

import orchestrator.SettingsOrchestrator;

import rules.CcpaConsentRules;
import rules.GdprConsentRules;
import rules.TcfConsentRules;

import settings.SettingsLegacy;

import storage.DeviceStorage;
import storage.DeviceStorageImpl;
import storage.StorageKey;

import tcf.Tcf;
import tcf.TcfService;

import time.DateTime;

import util.FrameworkPlaceholder;
import util.VendorMapper;

public final class ConsentManager implements ConsentHandler {
    public static final Companion Companion = new Companion();

    /**
     * Region used by updateVariant when the CCPA settings carry no region; set in the static block
     * to US_CA_ONLY.
     */
    public static final CcpaRegion DEFAULT_CCPA_REGION;
    /**
     * Null until updateVariant runs; initialize fails its not-null check and resolveShowLayer
     * throws IllegalStateException while it is still null.
     */
    public Variant variant;
    public final DataFacade dataFacade;
    public final DeviceStorage deviceStorage;
    public final SettingsLegacy settingsLegacy;
    public final LocationService locationService;
    public final Tcf tcf;
    public final CcpaConsentRules ccpaService;
    public final TcfConsentRules tcfService;
    public final GdprConsentRules gdprService;
    public final SettingsOrchestrator settingsOrchestrator;
    public final AdditionalConsentMode additionalConsentModeService;
    public final Logger logger;
    /**
     * Set only by initialize and then passed to every explicit save, so acceptAll, denyAll and
     * saveDecisions hand a null id to saveConsents if called before initialize.
     */
    private String controllerId;

    /**
     * Only eight of the eleven dependencies are null-checked here; the three consent rule objects
     * are stored without a check.
     */
    public ConsentManager(DataFacade dataFacade, DeviceStorage deviceStorage, SettingsLegacy settingsLegacy, LocationService locationService, Tcf tcf, CcpaConsentRules ccpaService, TcfConsentRules tcfService, GdprConsentRules gdprService, SettingsOrchestrator settingsOrchestrator, AdditionalConsentMode additionalConsentModeService, Logger logger) {
        Intrinsics.checkNotNullParameter(dataFacade, "dataFacade");
        Intrinsics.checkNotNullParameter(deviceStorage, "deviceStorage");
        Intrinsics.checkNotNullParameter(settingsLegacy, "settingsLegacy");
        Intrinsics.checkNotNullParameter(locationService, "locationService");
        Intrinsics.checkNotNullParameter(tcf, "tcf");
        Intrinsics.checkNotNullParameter(settingsOrchestrator, "settingsOrchestrator");
        Intrinsics.checkNotNullParameter(additionalConsentModeService, "additionalConsentModeService");
        Intrinsics.checkNotNullParameter(logger, "logger");
        this.dataFacade = dataFacade;
        this.deviceStorage = deviceStorage;
        this.settingsLegacy = settingsLegacy;
        this.locationService = locationService;
        this.tcf = tcf;
        this.ccpaService = ccpaService;
        this.tcfService = tcfService;
        this.gdprService = gdprService;
        this.settingsOrchestrator = settingsOrchestrator;
        this.additionalConsentModeService = additionalConsentModeService;
        this.logger = logger;
    }

    /**
     * Returns true when consents may be granted without asking the user. With noShow set the
     * answer is always true; otherwise it depends on the variant as traced in each case below.
     */
    public final boolean shouldAcceptImplicitly(Variant variant, LegacySettings settings, boolean isInEu) {
        boolean accept = true;
        if (this.settingsOrchestrator.noShow) {
            return true;
        }
        switch (variant) {
            case CCPA:
                // CCPA services are always accepted implicitly
                break;
            // Under TCF the implicit path is taken only when the TCF service reports that GDPR
            // does not apply.
            case TCF: {
                boolean gdprApplies = ((TcfService) this.tcf).appliesGdpr();
                accept = !gdprApplies;
                break;
            }
            // DEFAULT accepts implicitly only when the CMP is limited to EU users and the user is
            // outside the EU; a missing gdpr block, or that option off, gives false.
            case DEFAULT: {
                GdprOptions gdprOptions = settings.gdpr;
                if (gdprOptions != null && gdprOptions.displayCmpOnlyToEUUsers && !isInEu) {
                    break;
                }
                accept = false;
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
        return accept;
    }

    /**
     * Marks every service in the given list as consented while keeping each one's history, then
     * persists them as implicit consents. The list may be all services or only newly added ones,
     * as initialize passes either.
     */
    public final void acceptAllImplicitly(String controllerId, List<LegacyService> services) {
        for (LegacyService service : services) {
            List history = service.consent.history;
            service.consent = new LegacyConsent(history, true);
        }
        // The action is always NON_EU_REGION, whatever the variant, because the same path serves
        // every variant.
        this.dataFacade.saveConsents(controllerId, services, ConsentAction.NON_EU_REGION, ConsentType.IMPLICIT);
        SettingsLegacy settingsLegacy = this.settingsLegacy;
        // With TCF enabled the TC string is refreshed, and ACM providers are all accepted when ACM
        // is applicable.
        if (settingsLegacy.settings.isTcfEnabled) {
            ((TcfService) this.tcf).updateTcString("");
            if (settingsLegacy.isAdditionalConsentModeApplicable()) {
                ((AdditionalConsentModeImpl) this.additionalConsentModeService).acceptAll();
            }
        }
        String framework = settingsLegacy.settings.framework;
        Variant variant = this.variant;
        // Only the debug text differs by variant; with a null variant the message stays empty and
        // is still logged.
        String message = "";
        if (variant != null) {
            switch (variant) {
                case CCPA:
                    message = FrameworkPlaceholder.replace("##us_framework## | Accept all implicitly cause: It is the first initialization", framework);
                    break;
                case TCF:
                    message = "TCF | Accept all non-IAB services implicitly cause: The 'Apply GDPR only to EU users' option is enabled and it is the first initialization";
                    break;
                case DEFAULT:
                    message = "GDPR | Accept all implicitly cause: It is the first initialization, the 'Display CMP only to EU users' option is enabled and the user is not in EU";
                    break;
            }
        }
        this.logger.debug(message, null);
    }

    /**
     * Two paths: on initial load it seeds consent for every configured service, and otherwise it
     * merges fresh settings into the stored ones. In both, the variant must already be set by
     * updateVariant.
     */
    public final void initialize(String controllerId, boolean isInitialLoad) {
        Intrinsics.checkNotNullParameter(controllerId, "controllerId");
        this.controllerId = controllerId;
        SettingsLegacy settingsLegacy = this.settingsLegacy;
        LegacySettings settings = settingsLegacy.settings;
        UsercentricsLocation usercentricsLocation = this.locationService.location;
        DataFacade dataFacade = this.dataFacade;
        // Initial load returns early, so the merge logic below runs only on later loads.
        if (isInitialLoad) {
            Variant variant = this.variant;
            Intrinsics.checkNotNull(variant);
            // The value of isInEU() is passed in as isInEu.
            if (shouldAcceptImplicitly(variant, settings, usercentricsLocation.isInEU())) {
                acceptAllImplicitly(controllerId, settingsLegacy.settings.services);
            } else {
                List<LegacyService> services = settingsLegacy.settings.services;
                for (LegacyService service : services) {
                    // essential services and services accepted by default start as consented
                    boolean consentStatus;
                    // Essential services are always true; others are true only for a non-null TRUE
                    // acceptedByDefault, so a null flag counts as not accepted.
                    if (!service.isEssential) {
                        Boolean acceptedByDefault = service.acceptedByDefault;
                        consentStatus = acceptedByDefault != null && acceptedByDefault;
                    } else {
                        consentStatus = true;
                    }
                    List history = service.consent.history;
                    service.consent = new LegacyConsent(history, consentStatus);
                }
                // Saved as INITIAL_PAGE_LOAD, unlike the implicit path, so storage distinguishes a
                // defaulted first load from an implicit non-EU acceptance.
                dataFacade.saveConsents(controllerId, services, ConsentAction.INITIAL_PAGE_LOAD, ConsentType.IMPLICIT);
                if (settingsLegacy.settings.isTcfEnabled) {
                    ((TcfService) this.tcf).updateTcString("");
                    // ACM providers are set to an empty list only when ACM is both applicable and
                    // enabled.
                    if (settingsLegacy.isAdditionalConsentModeApplicable()) {
                        AdditionalConsentModeImpl additionalConsentMode = (AdditionalConsentModeImpl) this.additionalConsentModeService;
                        if (additionalConsentMode.isEnabled()) {
                            additionalConsentMode.updateProviders(EmptyList.INSTANCE);
                        }
                    }
                }
            }
            CCPASettings ccpaSettings = settings.ccpa;
            if (ccpaSettings != null && ccpaSettings.isActive && this.variant != Variant.CCPA) {
                // reset the stored CCPA state when CCPA is configured but not the active variant
                CcpaStorage ccpaStorage = this.ccpaService.ccpaStorage;
                DeviceStorageImpl storage = (DeviceStorageImpl) ccpaStorage.deviceStorage;
                // The CCPA timestamp is stored as the text "0" and the CCPA data is rewritten with
                // its current version and all other fields null.
                String key = StorageKey.CCPA_TIMESTAMP.key();
                String value = String.valueOf(0L);
                storage.keyValueStorage.put(key, value);
                int version = ccpaStorage.version;
                CCPAData data = new CCPAData(version, null, null, null);
                ccpaStorage.persistence.save(version, data);
            }
            return;
        }
        // Later loads: the implicit decision is computed first because it selects whether new
        // services are defaulted in the merge or accepted afterwards.
        Variant variant2 = this.variant;
        Intrinsics.checkNotNull(variant2);
        boolean acceptImplicitly = shouldAcceptImplicitly(variant2, settings, usercentricsLocation.isInEU());
        // Without loaded UsercentricsSettings no merge happens, and merged stays null so the final
        // implicit acceptance is skipped as well.
        SettingsData settingsData = dataFacade.settingsService.settingsData;
        UsercentricsSettings usercentricsSettings;
        if (settingsData != null) {
            usercentricsSettings = settingsData.settings;
        } else {
            usercentricsSettings = null;
        }
        MergedSettings merged;
        if (usercentricsSettings == null) {
            merged = null;
        } else {
            merged = dataFacade.mergeSettings();
            List essentialChanges = merged.essentialChanges;
            boolean hasEssentialChanges = !essentialChanges.isEmpty();
            List services = merged.services;
            LegacySettings mergedSettings = merged.settings;
            List updatedServices;
            // Essential changes are applied first as ESSENTIAL_CHANGE, and the new-services step
            // below works on that result, so both updates carry through.
            if (hasEssentialChanges) {
                DataTransferObject.Companion companion = DataTransferObject.Companion;
                String settingsId = mergedSettings.settingsId;
                updatedServices = dataFacade.applyConsent(controllerId, services, companion.create(usercentricsSettings, settingsId, essentialChanges, ConsentAction.ESSENTIAL_CHANGE, ConsentType.IMPLICIT, null));
            } else {
                updatedServices = services;
            }
            List newServices = merged.newServices;
            // New services get INITIAL_PAGE_LOAD defaults only when implicit acceptance is off.
            // Example: one essential change and two new services for a non-EU user with the
            // EU-only option: only the essential change is applied here, and the two services are
            // accepted below.
            if (!newServices.isEmpty() && !acceptImplicitly) {
                DataTransferObject.Companion companion = DataTransferObject.Companion;
                String settingsId = mergedSettings.settingsId;
                updatedServices = dataFacade.applyConsent(controllerId, updatedServices, companion.create(usercentricsSettings, settingsId, newServices, ConsentAction.INITIAL_PAGE_LOAD, ConsentType.IMPLICIT, null));
            }
            SettingsLegacy facadeSettingsLegacy = dataFacade.settingsLegacy;
            // The facade's settings are replaced by a copy of the merged settings whose services
            // come from replaceById over the current services and the updated ones, and that copy
            // is saved together with the updated services.
            LegacySettings updatedSettings = facadeSettingsLegacy.settings = LegacySettings.copy(mergedSettings, ServiceLists.replaceById(facadeSettingsLegacy.settings.services, updatedServices), null, null, null, 16381);
            ((DeviceStorageImpl) dataFacade.deviceStorage).saveSettings(updatedSettings, updatedServices);
            // The event is dispatched only after the settings are stored, so listeners see the
            // saved state.
            if (hasEssentialChanges) {
                dataFacade.eventDispatcher.dispatch(ConsentAction.ESSENTIAL_CHANGE);
            }
        }
        List addedServices;
        if (merged != null) {
            addedServices = merged.newServices;
        } else {
            addedServices = null;
        }
        // The implicit acceptance covers only the newly added services, never the whole list.
        if (addedServices != null && !addedServices.isEmpty() && acceptImplicitly) {
            acceptAllImplicitly(controllerId, addedServices);
        }
    }

    /**
     * Picks the variant and then runs initialize with it. CCPA is considered when CCPA is active
     * or any framework is named. Example: a framework set with no CCPA block falls back to
     * US_CA_ONLY, so the variant is CCPA only in California.
     */
    public final void updateVariant(String controllerId, boolean isInitialLoad) {
        Variant variant;
        LegacySettings settings = this.settingsLegacy.settings;
        UsercentricsLocation usercentricsLocation = this.locationService.location;
        CCPASettings ccpaSettings = settings.ccpa;
        if ((ccpaSettings != null && ccpaSettings.isActive) || settings.framework != null) {
            CcpaRegion region = null;
            if (ccpaSettings != null) {
                region = ccpaSettings.region;
            }
            if (region == null) {
                region = DEFAULT_CCPA_REGION;
            }
            switch (region) {
                case US_CA_ONLY:
                    variant = usercentricsLocation.isInCalifornia() ? Variant.CCPA : Variant.DEFAULT;
                    break;
                case US:
                    // Only an exact "US" as country code selects CCPA; any other value, null included, falls
                    // back to DEFAULT.
                    variant = Intrinsics.areEqual(usercentricsLocation.countryCode, "US") ? Variant.CCPA : Variant.DEFAULT;
                    break;
                case ALL:
                    variant = Variant.CCPA;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        } else {
            // Without CCPA or a framework, TCF wins when enabled, otherwise DEFAULT.
            variant = settings.isTcfEnabled ? Variant.TCF : Variant.DEFAULT;
        }
        // The variant must be stored before initialize, since initialize reads it.
        this.variant = variant;
        initialize(controllerId, isInitialLoad);
    }

    /**
     * Essential services stay accepted even here, because saveExplicitly ORs isEssential with the
     * decision.
     */
    public final List<LegacyService> acceptAll(LayerType layer) {
        return saveExplicitly(ConsentAction.ACCEPT_ALL_SERVICES, service -> true);
    }

    public final List<LegacyService> denyAll(LayerType layer) {
        return saveExplicitly(ConsentAction.DENY_ALL_SERVICES, service -> false);
    }

    /** Saves the decisions by service id; services without one keep their consent. */
    public final List<LegacyService> saveDecisions(LayerType layer, Map<String, Boolean> decisions) {
        // Example: decisions {"a": false} turns non-essential service "a" off, but an essential
        // "a" stays true.
        return saveExplicitly(ConsentAction.UPDATE_SERVICES, service -> decisions.getOrDefault(service.id, service.consent.status));
    }

    // An explicit save of every service; essential services stay accepted.
    private List<LegacyService> saveExplicitly(ConsentAction action, Predicate<LegacyService> decision) {
        // The shared services list is changed in place and returned, so callers see the very
        // objects that were saved.
        List<LegacyService> services = this.settingsLegacy.settings.services;
        for (LegacyService service : services) {
            // Because isEssential is checked first, the decision is never tested for essential
            // services.
            service.consent = new LegacyConsent(service.consent.history, service.isEssential || decision.test(service));
        }
        // Saved as EXPLICIT with the given action under the controller id stored by initialize.
        this.dataFacade.saveConsents(this.controllerId, services, action, ConsentType.EXPLICIT);
        return services;
    }

    /**
     * Returns FIRST_LAYER when any reason to show the CMP holds for the current variant, else
     * NONE; each branch logs the first reason it finds. The checks common to all branches are
     * computed before the switch.
     */
    public final ShowLayer resolveShowLayer() {
        // noShow short-circuits before the variant check, so it works even with no variant set.
        if (this.settingsOrchestrator.noShow) {
            return ShowLayer.NONE;
        }
        Variant variant = this.variant;
        if (variant == null) {
            throw new IllegalStateException("No variant value");
        }
        // The location is wrapped lazily and read only in the DEFAULT branch.
        Lazy lazyLocation = LazyKt.lazy(new ValueDispatch(8, this));
        LegacySettings settings = this.settingsLegacy.settings;
        Number manualResurface = settings.manualResurfaceTimestamp;
        // The manual resurface timestamp is multiplied by 1000 to compare with millisecond values;
        // 100 becomes 100000.
        Long manualResurfaceMillis = manualResurface != null ? Long.valueOf(manualResurface.longValue() * 1000) : null;
        DeviceStorageImpl storage = (DeviceStorageImpl) this.deviceStorage;
        Long lastInteraction = storage.lastInteractionTimestamp();
        // The version-change flag holds only when a last interaction exists and
        // USER_ACTION_REQUIRED is stored as text that parseBoolean reads as true.
        String userActionRequiredValue = storage.keyValueStorage.get(StorageKey.USER_ACTION_REQUIRED.key(), null);
        boolean userActionRequired = userActionRequiredValue != null && Boolean.parseBoolean(userActionRequiredValue);
        boolean settingsVersionChanged = lastInteraction != null && userActionRequired;
        // the manual resurface applies once its time is reached and the last interaction happened before it
        boolean manualResurfaceTriggered = false;
        if (manualResurfaceMillis != null) {
            Long storedInteraction = storage.lastInteractionTimestamp();
            // A missing interaction counts as 0, so it is before any positive resurface time.
            // Example: resurface at 100000 ms, interaction at 90000 and now 120000 triggers it; an
            // interaction at 110000 does not.
            long lastInteractionMillis = storedInteraction != null ? storedInteraction.longValue() : 0L;
            boolean resurfaceTimeReached = new DateTime().timestamp() > manualResurfaceMillis.longValue();
            boolean interactedBefore = lastInteractionMillis < manualResurfaceMillis.longValue();
            manualResurfaceTriggered = resurfaceTimeReached && interactedBefore;
        }
        switch (variant) {
            case CCPA: {
                CcpaConsentRules ccpaRules = this.ccpaService;
                // A missing CCPA timestamp marks the first initialization.
                CCPAData ccpaData = ccpaRules.ccpaStorage.getData();
                Long ccpaTimestamp = ((DeviceStorageImpl) ccpaRules.deviceStorage).ccpaTimestamp();
                boolean firstInitialization = ccpaTimestamp == null;
                CCPASettings ccpaSettings = settings.ccpa;
                boolean showOnFirstVisit = false;
                if (ccpaSettings != null) {
                    showOnFirstVisit = ccpaSettings.showOnFirstVisit;
                }
                Logger ccpaLogger = ccpaRules.logger;
                if (manualResurfaceTriggered) {
                    ccpaLogger.debug("SHOW_CMP cause: The 'Manual Resurface option' on Admin Interface was triggered", null);
                } else if (settingsVersionChanged) {
                    ccpaLogger.debug("SHOW_CMP cause: Settings version has changed", null);
                } else {
                    // When the stored data's c equals FALSE the layer is suppressed, but only
                    // after the manual resurface and version checks have had their turn.
                    if (Intrinsics.areEqual(ccpaData.c, Boolean.FALSE)) {
                        return ShowLayer.NONE;
                    }
                    String framework = settings.framework;
                    // The first-visit reason needs both a first initialization and
                    // showOnFirstVisit; otherwise the reshow interval decides.
                    if (firstInitialization && showOnFirstVisit) {
                        ccpaLogger.debug(FrameworkPlaceholder.replace("SHOW_CMP cause: [##us_framework##] The 'Show CMP on first time visit' option is enabled and it is the first initialization", framework), null);
                    } else {
                        Integer reshowInterval = ccpaSettings != null ? ccpaSettings.reshowInterval : null;
                        if (reshowInterval == null || ccpaTimestamp == null) {
                            return ShowLayer.NONE;
                        }
                        DateTime ccpaDate = new DateTime(ccpaTimestamp.longValue());
                        // The layer shows only when strictly more days than the interval have
                        // passed. Example: interval 30 gives NONE at a difference of 30 and shows
                        // at 31.
                        if (new DateTime().days.getValue() - ccpaDate.days.getValue() <= reshowInterval.intValue()) {
                            return ShowLayer.NONE;
                        }
                        ccpaLogger.debug(FrameworkPlaceholder.replace("SHOW_CMP cause: [##us_framework##] The 'Reshow ##us_framework## CMP' configured time has passed", framework), null);
                    }
                }
                break;
            }
            case TCF: {
                TcfService tcfService = (TcfService) this.tcf;
                TCF2Settings tcfSettings = tcfService.getTcfSettings();
                // Every getTcfSettings call below is checked not-null, so TCF settings must be
                // loaded before this branch runs.
                Intrinsics.checkNotNull(tcfSettings);
                // a selected vendor is unknown to storage or its declared legal bases changed
                boolean vendorsChanged = false;
                // A vendor with no stored entry, or whose current purposes are not all held in its
                // stored purposes, counts as changed. Removing a purpose does not: stored [1,2]
                // with current [1] passes, while current [1,2,3] triggers it.
                if (tcfSettings.resurfaceOnLegalBasisChange) {
                    ArrayList<TCFVendor> vendors = tcfService.getVendors();
                    if (!vendors.isEmpty()) {
                        for (TCFVendor vendor : vendors) {
                            StorageVendor storedVendor = tcfService.storedVendors.get(vendor.id);
                            if (storedVendor != null) {
                                StorageVendor currentVendor = VendorMapper.toStorageVendor(vendor);
                                if (storedVendor.purposes.containsAll(currentVendor.purposes)
                                        && storedVendor.legitimateInterestPurposes.containsAll(currentVendor.legitimateInterestPurposes)
                                        && storedVendor.specialPurposes.containsAll(currentVendor.specialPurposes)) {
                                    continue;
                                }
                            }
                            vendorsChanged = true;
                            break;
                        }
                    }
                }
                TCF2Settings tcfSettings2 = tcfService.getTcfSettings();
                Intrinsics.checkNotNull(tcfSettings2);
                boolean newVendorAdded = false;
                // Any current vendor id missing from the stored vendor keys counts as new.
                if (tcfSettings2.resurfaceOnNewVendor) {
                    ArrayList<TCFVendor> vendors = tcfService.getVendors();
                    ArrayList<Integer> vendorIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(vendors, 10));
                    for (TCFVendor vendor : vendors) {
                        vendorIds.add(Integer.valueOf(vendor.id));
                    }
                    if (!vendorIds.isEmpty()) {
                        for (Integer vendorId : vendorIds) {
                            if (!tcfService.storedVendors.keySet().contains(vendorId.intValue())) {
                                newVendorAdded = true;
                                break;
                            }
                        }
                    }
                }
                // The no-consent check reads the GDPR rules' storage, so GDPR-only interactions
                // also count as consent.
                boolean noConsentYet = ((DeviceStorageImpl) this.gdprService.deviceStorage).lastInteractionTimestamp() == null;
                TCF2Settings tcfSettings3 = tcfService.getTcfSettings();
                Intrinsics.checkNotNull(tcfSettings3);
                if (tcfSettings3.resurfaceAfterPeriod) {
                    ((DeviceStorageImpl) tcfService.deviceStorage).lastInteractionTimestamp();
                }
                TCF2Settings tcfSettings4 = tcfService.getTcfSettings();
                Intrinsics.checkNotNull(tcfSettings4);
                VendorList vendorList = tcfService.vendorList;
                // The vendor list must be loaded; checkNotNull throws otherwise.
                Intrinsics.checkNotNull(vendorList);
                int vendorListVersion = vendorList.metadata.version;
                boolean atpListChanged = false;
                TCF2Settings tcfSettings5 = tcfService.getTcfSettings();
                // The ATP comparison is skipped only when its option is exactly FALSE; null settings
                // or a null value still run it.
                if (!Intrinsics.areEqual(tcfSettings5 != null ? Boolean.valueOf(tcfSettings5.resurfaceOnAtpListChange) : null, Boolean.FALSE)) {
                    TCF2Settings tcfSettings6 = tcfService.getTcfSettings();
                    List configuredProviders;
                    List providerIds;
                    // Configured ATP ids are sorted; missing settings or a missing list give an
                    // empty list.
                    if (tcfSettings6 != null && (configuredProviders = tcfSettings6.atpProviderIds) != null) {
                        providerIds = CollectionsKt.sorted(configuredProviders);
                    } else {
                        providerIds = EmptyList.INSTANCE;
                    }
                    AdditionalConsentModeImpl additionalConsentMode = (AdditionalConsentModeImpl) tcfService.additionalConsentMode;
                    String acString = additionalConsentMode.acString;
                    // Parts of the stored AC string that hold no integer are dropped, so only the
                    // parts that do are compared.
                    Iterable<String> parts = StringsKt.split(acString == null ? "" : acString,
                            new String[]{"2~", "dv.", ".", "~"}, false, 0);
                    // Example: configured [5,3] sorts to [3,5]; stored ints [3,5] mean no change,
                    // while stored [3] means changed. A null AC string yields no ints, so any
                    // configured id then counts as a change.
                    ArrayList<Integer> storedProviderIds = new ArrayList<>();
                    for (String part : parts) {
                        Integer providerId = StringsKt.toIntOrNull(part);
                        if (providerId != null) {
                            storedProviderIds.add(providerId);
                        }
                    }
                    // Both sides are sorted before the equality check, so the configured and
                    // stored ids are compared under the same transform.
                    atpListChanged = !Intrinsics.areEqual(providerIds, CollectionsKt.sorted(storedProviderIds));
                }
                TcfConsentRules tcfRules = this.tcfService;
                Logger tcfLogger = tcfRules.logger;
                // The reasons are checked in fixed priority; only the first that holds is logged,
                // and the time and ATP checks run only when all earlier ones fail.
                if (manualResurfaceTriggered) {
                    tcfLogger.debug("SHOW_CMP cause: The 'Manual Resurface option' on Admin Interface was triggered", null);
                } else if (settingsVersionChanged) {
                    tcfLogger.debug("SHOW_CMP cause: Settings version has changed", null);
                } else if (noConsentYet) {
                    tcfLogger.debug("SHOW_CMP cause: [TCF] This user has not yet provided consent (not even on GDPR services)", null);
                } else if (vendorsChanged) {
                    tcfLogger.debug("SHOW_CMP cause: [TCF] The 'Resurface UI' option is enabled and selected vendors include undisclosed or changes in their declared Legal Basis", null);
                } else if (newVendorAdded) {
                    tcfLogger.debug("SHOW_CMP cause: [TCF] The 'Resurface UI' option is enabled and a new vendor was added from the GVL", null);
                } else {
                    Long lastTcfInteraction = ((DeviceStorageImpl) tcfRules.deviceStorage).lastInteractionTimestamp();
                    boolean resurfacePeriodPassed = false;
                    // The period check runs only with resurfaceAfterPeriod on and a stored TCF
                    // interaction.
                    if (tcfSettings4.resurfaceAfterPeriod && lastTcfInteraction != null) {
                        DateTime interactionDate = new DateTime(lastTcfInteraction.longValue());
                        long elapsed = new DateTime().timestamp() - interactionDate.timestamp();
                        // The day conversion truncates, so 389.9 elapsed days counts as 389 and
                        // does not pass the 390-day threshold.
                        resurfacePeriodPassed = (int) TimeUnit.DAYS.convert(elapsed, TimeUnit.MILLISECONDS) >= 390;
                    }
                    if (resurfacePeriodPassed) {
                        tcfLogger.debug("SHOW_CMP cause: [TCF] The 'Resurface UI' option is enabled configured time has passed", null);
                    } else if (atpListChanged) {
                        tcfLogger.debug("SHOW_CMP cause: [TCF] The 'Resurface ATP list' option is enabled and Ad Technology Providers changed", null);
                    } else {
                        return ShowLayer.NONE;
                    }
                }
                break;
            }
            case DEFAULT: {
                // Reading the lazy value here is the only place the location is fetched in this
                // method.
                boolean isInEu = ((UsercentricsLocation) lazyLocation.getValue()).isInEU();
                GdprConsentRules gdprRules = this.gdprService;
                GdprOptions gdprOptions = settings.gdpr;
                boolean displayOnlyToEu = gdprOptions != null ? gdprOptions.displayCmpOnlyToEUUsers : false;
                Integer reshowDays;
                int reshowInterval;
                // A null interval becomes 0, which disables the reshow check below.
                if (gdprOptions != null && (reshowDays = gdprOptions.reshowCmpInterval) != null) {
                    reshowInterval = reshowDays;
                } else {
                    reshowInterval = 0;
                }
                DeviceStorage gdprStorage = gdprRules.deviceStorage;
                // A missing last interaction means the user has never given consent.
                boolean noConsentYet = ((DeviceStorageImpl) gdprStorage).lastInteractionTimestamp() == null;
                Logger gdprLogger = gdprRules.logger;
                if (manualResurfaceTriggered) {
                    gdprLogger.debug("SHOW_CMP cause: The 'Manual Resurface option' on Admin Interface was triggered", null);
                } else {
                    // Outside the EU with the EU-only option, NONE wins even for a user with no
                    // consent yet; only the manual resurface gets past it.
                    if (displayOnlyToEu && !isInEu) {
                        return ShowLayer.NONE;
                    }
                    if (noConsentYet) {
                        gdprLogger.debug("SHOW_CMP cause: [GDPR] This user has not yet provided consent", null);
                    } else {
                        Long lastGdprInteraction = ((DeviceStorageImpl) gdprStorage).lastInteractionTimestamp();
                        boolean reshowTimePassed = false;
                        if (reshowInterval != 0 && lastGdprInteraction != null) {
                            // The interval is added as calendar months to the last interaction.
                            // Example: an interval of 6 gives a reshow moment six months after it.
                            DateTime reshowDate = new DateTime(lastGdprInteraction.longValue()).add(Calendar.MONTH, reshowInterval);
                            long now = new DateTime().timestamp();
                            long reshowAt = reshowDate.timestamp();
                            // Only a moment strictly after the reshow moment shows the layer;
                            // equality does not.
                            reshowTimePassed = now >= reshowAt && now != reshowAt;
                        }
                        if (reshowTimePassed) {
                            gdprLogger.debug("SHOW_CMP cause: [GDPR] The 'Reshow GDPR CMP' option is enabled and the configured time has passed", null);
                        } else if (settingsVersionChanged) {
                            gdprLogger.debug("SHOW_CMP cause: Settings version has changed", null);
                        } else {
                            return ShowLayer.NONE;
                        }
                    }
                }
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Every branch that did not return NONE ends here with the first layer.
        return ShowLayer.FIRST_LAYER;
    }

    public static final class Companion {
    }

    static {
        // Used by updateVariant whenever the CCPA region is null.
        DEFAULT_CCPA_REGION = CcpaRegion.US_CA_ONLY;
    }
}
