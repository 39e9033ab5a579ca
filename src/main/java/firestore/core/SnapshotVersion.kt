/*
 * Orders versions by the wrapped Timestamp's seconds, then nanos; MIN is zero for both.
 */
package firestore.core

import com.google.protobuf.Timestamp

class SnapshotVersion(val timestamp: Timestamp) : Comparable<SnapshotVersion> {

// Orders by seconds first, then by nanos.
override fun compareTo(other: SnapshotVersion): Int {
return compareValuesBy(timestamp, other.timestamp, { it.seconds }, { it.nanos })
}

override fun equals(o: Any?): Boolean {
if (o === this) {
return true
}

if (o !is SnapshotVersion) {
return false
}

// Equality uses compareTo, so distinct Timestamp objects with equal seconds and nanos compare
// equal.
return compareTo(o) == 0
}

override fun hashCode(): Int = timestamp.hashCode()

override fun toString(): String = "SnapshotVersion(seconds=${timestamp.seconds}, nanos=${timestamp.nanos})"
companion object {
val MIN = SnapshotVersion(Timestamp.newBuilder().setSeconds(0L).setNanos(0).build())
}
}
