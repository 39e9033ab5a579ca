/*
 * Stand-ins for two small holders of a merged library piece (R8-merged, library not named): a
 * flag that picks which of two tasks runs, and a progress entry handed on with a map entry.
 */
package encoder

class ProgressHolder(@JvmField @Volatile var active: Boolean)

class ProgressEntry(@JvmField val progress: Any?)
