/*
 * Stand-in for lifecycle's mediator source (kept under its shortened name): an observer of one
 * LiveData that hands each new value on to another observer. A value it already handed on, as
 * the one observeForever replays when the source is observed again, is not handed on twice.
 */
package androidx.lifecycle

class E_2<V>(@JvmField val a: LiveData<V>, @JvmField val b: Observer<in V>) : Observer<Any?> {
    private var version = -1

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        if (version == a.version) return
        version = a.version
        b.onChanged(value as V)
    }
}
