/*
 * Calls every listener with the given action, in list order.
 */
package events

import legacy.ConsentAction

class ConsentEventDispatcher(private val listeners: List<(ConsentAction) -> Unit>) {
    fun dispatch(action: ConsentAction) = listeners.forEach { it(action) }
}
