/* Stand-in for Firebase transport's EventStore (not on Maven Central): the events kept for upload. */
package persistence

class EventRecords {
    val events = java.util.concurrent.CopyOnWriteArrayList<Any>()
}
