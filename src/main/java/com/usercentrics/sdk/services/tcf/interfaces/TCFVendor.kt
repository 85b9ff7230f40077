package com.usercentrics.sdk.services.tcf.interfaces

/** A vendor of the TCF list: [d] its id and the ids it declares. */
class TCFVendor(
    @JvmField val d: Int,
    @JvmField val purposes: List<Int>,
    @JvmField val legitimateInterestPurposes: List<Int>,
    @JvmField val specialPurposes: List<Int>
)
