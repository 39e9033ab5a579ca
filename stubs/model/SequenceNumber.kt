/* Stand-in for Firestore's index state: the sequence number it was last updated at, and its offset. */
package model

class SequenceNumber(val sequenceNumber: Long, val offset: IndexOffset)
