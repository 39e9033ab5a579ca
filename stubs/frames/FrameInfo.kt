// Stand-in for a media3 frame's info: its key, its time span and its presentation time (unset is
// C.TIME_UNSET).
package frames

class FrameInfo(val key: Any?, val start: Long, val end: Long, val presentationTimeUs: Long)
