/*
 * Stand-in for the constraint interface of a background-work scheduler (WorkManager's constraint
 * controller, whose real interface asks for members this tree's controller does not have): a
 * condition that work waits on. Nothing in the tree calls a member of it.
 */
package constraint

interface Condition
