/* Stand-in for Firebase transport's WorkScheduler (not on Maven Central): asks for an upload attempt later. */
package scheduling

fun interface WorkPlanner {
    fun schedule(backendName: String, attempt: Int)
}
