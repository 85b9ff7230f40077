package consent.flow

import model.ShowLayer

/** What a consent manager offers the app. */
interface ConsentHandler {
    fun updateVariant(controllerId: String, isInitialLoad: Boolean)

    fun resolveShowLayer(): ShowLayer
}
