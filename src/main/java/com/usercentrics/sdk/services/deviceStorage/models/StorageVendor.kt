package com.usercentrics.sdk.services.deviceStorage.models

/** A vendor as stored: its purposes, legitimate-interest purposes and special purposes. */
class StorageVendor(@JvmField val a: List<Int>, @JvmField val b: List<Int>, @JvmField val c: List<Int>)
