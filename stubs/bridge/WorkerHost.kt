/*
 * Stand-in for a host of a merged library piece (R8-merged, library not named) that handles a map
 * entry together with its progress.
 */
package bridge

import encoder.ProgressEntry

fun interface WorkerHost {
    fun handleEntry(progress: ProgressEntry, entry: Map.Entry<*, *>)
}
