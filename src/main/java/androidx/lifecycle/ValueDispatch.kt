package androidx.lifecycle

import consent.flow.ConsentManager

/** A small lambda of the consent manager; kind 8 gives the manager's location. */
class ValueDispatch(private val kind: Int, private val payload: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        8 -> (payload as ConsentManager).locationService.location
        else -> throw IllegalArgumentException("Unknown kind $kind")
    }
}
