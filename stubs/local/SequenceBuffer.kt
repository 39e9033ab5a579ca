// Stand-in for Firestore's rolling buffer of the lowest sequence numbers: the queue's head is the
// highest of the [count] lowest numbers seen.
package local

import java.util.PriorityQueue

class SequenceBuffer(private val count: Int) {
    val queue = PriorityQueue<Long>(count, Comparator.reverseOrder())

    fun add(sequenceNumber: Long) {
        if (queue.size < count) {
            queue.add(sequenceNumber)
        } else if (sequenceNumber < queue.peek()!!) {
            queue.poll()
            queue.add(sequenceNumber)
        }
    }
}
