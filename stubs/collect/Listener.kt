/* Stand-in for an outside library's listener of events. */
package collect

import signals.Event

fun interface Listener {
    fun onEvent(event: Event?)
}
