package firestore.core

import r4.p_2

class SnapshotVersion(val timestamp: p_2) : Comparable<SnapshotVersion> {

// Orders by seconds first, then by nanos.
override fun compareTo(other: SnapshotVersion): Int {
return compareValuesBy(timestamp, other.timestamp, { it.a }, { it.b })
}

override fun equals(o: Any?): Boolean {
if (o === this) {
return true
}

if (o !is SnapshotVersion) {
return false
}

// Equality follows compareTo, so versions with the same seconds and nanos are equal even when the
// timestamp objects differ.
return compareTo(o) == 0
}

override fun hashCode(): Int = timestamp.hashCode()

override fun toString(): String = "SnapshotVersion(seconds=${timestamp.a}, nanos=${timestamp.b})"
companion object {
/**
 * Lowest possible version: zero seconds and zero nanos.
 */
val MIN = SnapshotVersion(p_2(0L, 0))
}
}
