// Stand-in for the consumers that feed a sequence buffer: kind 0 takes a target's sequence number,
// other kinds take the number itself.
package local

class SequenceCollector(private val buffer: SequenceBuffer, private val kind: Int) {
    fun accept(value: Any?) = buffer.add(if (kind == 0) (value as TargetEntry).sequenceNumber else value as Long)
}
