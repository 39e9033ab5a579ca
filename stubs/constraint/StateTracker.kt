/*
 * Stand-in for a scheduler's constraint tracker (WorkManager's ConstraintTracker, generic and
 * abstract there), which follows one system state. Nothing in the tree calls a member of it.
 */
package constraint

open class StateTracker
