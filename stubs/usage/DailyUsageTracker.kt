/*
 * Stand-in for the daily-usage tracker of a library that is not named in the tree: in preferences
 * it keeps, under each set-valued key, the days (yyyy-MM-dd, local time) on which a thing was used,
 * and a count under countKey.
 */
package usage

import app.prefs.PrefKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DailyUsageTracker {
    companion object {
        val countKey = PrefKey("daily_usage_count")

        fun formatDay(timeMillis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(timeMillis))
    }
}
