/*
 * Stand-in for the small value store that a scheduler's constraint controller keeps, made with its
 * initial capacity. Nothing in the tree calls a member of it.
 */
package store

class ValueStore(val initialCapacity: Int)
