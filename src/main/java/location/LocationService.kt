/*
 * Holds the user's location in a field that can be reassigned.
 */
package location

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

class LocationService(@JvmField var location: UsercentricsLocation)
