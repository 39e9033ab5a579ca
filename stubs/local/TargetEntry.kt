// Stand-in for Firestore's target data: the target id and the sequence number it was last listened at.
package local

class TargetEntry(val targetId: Int, val sequenceNumber: Long)
