/* Stand-ins for a binding library's observer glue: a function as a LiveData observer, observer lists, session tokens. */
package binding

import androidx.lifecycle.Observer
import kotlin.jvm.functions.Function1

/** Hands each value to the function. */
class ObserverAdapter(private val function: Function1<Any?, Any?>, private val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }
}

/** The observers of a parent, and those waiting to be added on the next flush. */
class ObserverRegistry(val parent: ObserverList) {
    val pending = LinkedHashSet<Any?>()
}

class ObserverList {
    val observers = ArrayList<Any?>()
}

/** Names one connection of a controller to a session. */
class SessionToken
