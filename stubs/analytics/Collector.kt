// Stand-in for media3's analytics collector: the latest event time of each event type.
package analytics

import android.util.SparseArray
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime

class Collector {
    val eventTimes = SparseArray<EventTime>()
}
