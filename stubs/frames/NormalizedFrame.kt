// Stand-in for a frame reduced to its key and its time range.
package frames

import ranges.Bounds

data class NormalizedFrame(val key: Any?, val bounds: Bounds)
