/* Stand-in for Firebase transport's SynchronizationGuard (not on Maven Central): runs work one at a time. */
package synchronization

open class CriticalSection {
    @Synchronized
    fun <T> run(work: () -> T): T = work()
}
