package com.usercentrics.sdk.v2.settings.data

import config.CcpaRegion

/** The remote settings. */
class UsercentricsSettings

/** CCPA settings; [reshowInterval] in days. */
class CCPASettings(
    @JvmField val isActive: Boolean,
    @JvmField val region: CcpaRegion?,
    @JvmField val showOnFirstVisit: Boolean,
    @JvmField val reshowInterval: Int?
)

/** TCF settings; [resurfaceAfterPeriod] is after 390 days, [atpProviderIds] the configured ATP provider ids. */
class TCF2Settings(
    @JvmField val gdprApplyOnlyToEUUsers: Boolean,
    @JvmField val resurfaceOnLegalBasisChange: Boolean,
    @JvmField val resurfaceOnNewVendor: Boolean,
    @JvmField val resurfaceAfterPeriod: Boolean,
    @JvmField val resurfaceOnAtpListChange: Boolean,
    @JvmField val atpProviderIds: List<Int>?
)
