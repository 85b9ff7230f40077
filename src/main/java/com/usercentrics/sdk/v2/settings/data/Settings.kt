package com.usercentrics.sdk.v2.settings.data

import config.CcpaRegion

/** The remote settings. */
class UsercentricsSettings

/** CCPA settings: [h] on, [i] region, [j] show on the first visit, [k] reshow interval in days. */
class CCPASettings(@JvmField val h: Boolean, @JvmField val i: CcpaRegion?, @JvmField val j: Boolean, @JvmField val k: Int?)

/**
 * TCF settings: resurface on a vendor's legal-basis change [X], on a new vendor [Y], after 390 days [W],
 * on an ATP list change [h0]; [g0] the configured ATP provider ids.
 */
class TCF2Settings(
    @JvmField val gdprApplyOnlyToEUUsers: Boolean,
    @JvmField val X: Boolean,
    @JvmField val Y: Boolean,
    @JvmField val W: Boolean,
    @JvmField val h0: Boolean,
    @JvmField val g0: List<Int>?
)
