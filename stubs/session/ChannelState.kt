/*
 * Stand-in for a small flag holder of a merged library piece (R8-merged, library not named): the
 * flag that picks which of two tasks runs.
 */
package session

class ChannelState(@JvmField @Volatile var enabled: Boolean)
