/*
 * Names the queries a player makes of a stream's segment timing: adjusting and clamping offsets,
 * reading position, duration, frame count and scale, and finding the SegmentUri for a time.
 */
package app.dash

import app.manifest.SegmentUri

/** Positions, durations and seeking of a media stream's segments, in microseconds. */
interface SegmentIndex {
    fun adjustPosition(streamOffsetUs: Long): Long

    fun clampOffset(l: Long, l2: Long): Long

    fun getCurrentPosition(uptimeMs: Long, now: Long): Long

    fun getDurationUs(firstCodecReceiveUptimeUs: Long, lastOutputBufferTimeUs: Long): Long

    fun getEventStream(elapsedSinceBootMillis: Long): SegmentUri

    fun getFrameCount(): Long

    fun getScaleFactor(initialBitrate: Long): Long

    fun getScaleRatio(initialBitrate: Long, originalInitialBitrate: Long): Long

    fun getStartOffset(streamOffsetUs: Long, originalStreamOffsetUs: Long): Long

    /**
     * Lets callers ask whether the stream can seek before they try.
     */
    fun isSeekable(): Boolean
}
