/*
 * Condition holding the given StateTracker together with a ValueStore built with 4.
 */
package app.tracker

import constraint.Condition
import constraint.StateTracker

import store.ValueStore

class TrackerConstraintController(@JvmField val tracker: StateTracker) : Condition {
    @JvmField
    val store = ValueStore(4)
}
