/* Stand-in for media3's Subtitle (its members under the names the merged TTML subtitle gives them). */
package subtitle

interface CueTimeline {
    /** The index of the first event time after timeUs, or -1. */
    fun findIndex(value: Long): Int

    fun eventTime(index: Int): Long

    fun cuesAt(timeUs: Long): List<Any?>

    fun eventTimeCount(): Int
}
