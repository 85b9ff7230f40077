package com.usercentrics.sdk.services.deviceStorage.models

/** A vendor as stored: its purposes, legitimate-interest purposes and special purposes. */
class StorageVendor(
    @JvmField val purposes: List<Int>,
    @JvmField val legitimateInterestPurposes: List<Int>,
    @JvmField val specialPurposes: List<Int>
)
