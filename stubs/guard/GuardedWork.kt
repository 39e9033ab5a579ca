// Stand-in for datatransport's critical section: work run under the store's guard.
package guard

interface GuardedWork {
    fun execute(): Any?
}
