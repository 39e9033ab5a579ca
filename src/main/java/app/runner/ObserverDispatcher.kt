package app.runner

import java.util.concurrent.Executor

/** Hands observed values to observers, each on the executor given; a removed entry gets no more. */
class ObserverDispatcher {
    fun dispatch(entry: ObserverEntry, executor: Executor, value: ObservedValue) {
        executor.execute { if (entry.active) entry.observer(value.value) }
    }
}

/** One observer; active turns false when it is removed. */
class ObserverEntry(val observer: (Any?) -> Unit) {
    @Volatile
    var active = true
}

/** A value as its observable published it. */
class ObservedValue(val value: Any?)
