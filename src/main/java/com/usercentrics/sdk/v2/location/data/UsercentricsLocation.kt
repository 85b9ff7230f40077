package com.usercentrics.sdk.v2.location.data

/** The user's location: [countryCode] the country code, [regionCode] the region within it (e.g. "CA"). */
class UsercentricsLocation(@JvmField val countryCode: String?, @JvmField val regionCode: String?) {
    /** In California. */
    fun isInCalifornia(): Boolean = countryCode == "US" && regionCode == "CA"

    /** In the EU. */
    fun isInEU(): Boolean = countryCode in EU_COUNTRIES

    private companion object {
        val EU_COUNTRIES = setOf(
            "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU",
            "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT", "RO", "SE", "SI", "SK"
        )
    }
}
