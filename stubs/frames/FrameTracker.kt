// Stand-in for a media3 frame tracker: every frame seen, the upstream duration (C.TIME_UNSET when
// unknown) and the sink that takes the frames it keeps.
package frames

class FrameTracker(val upstreamDurationUs: Long, private val sink: (NormalizedFrame) -> Unit) {
    val entries: MutableList<NormalizedFrame> = ArrayList()

    fun submit(frame: NormalizedFrame) = sink(frame)
}
