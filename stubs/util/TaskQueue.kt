/* Stand-in for Firestore's background queue: tasks wait until drain runs them, in order. */
package util

class TaskQueue {
    private val tasks = ArrayDeque<Runnable>()

    fun execute(task: Runnable) {
        tasks.addLast(task)
    }

    fun drain() {
        while (tasks.isNotEmpty()) tasks.removeFirst().run()
    }
}
