/* Stand-in for a transport library's schedule callback: null once the event is stored, else the failure. */
package schedule

fun interface ScheduleCallback {
    fun onSchedule(error: Exception?)
}
