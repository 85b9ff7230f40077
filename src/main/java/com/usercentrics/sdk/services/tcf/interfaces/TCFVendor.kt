package com.usercentrics.sdk.services.tcf.interfaces

/** A vendor of the TCF list: [id] its id and the ids it declares. */
class TCFVendor(
    @JvmField val id: Int,
    @JvmField val purposes: List<Int>,
    @JvmField val legitimateInterestPurposes: List<Int>,
    @JvmField val specialPurposes: List<Int>
)
