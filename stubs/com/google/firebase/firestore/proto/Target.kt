// Stand-in for Firestore's local Target message (not served on Maven Central), read with
// protobuf-java: target_id (field 1) and last_listen_sequence_number (field 4).
package com.google.firebase.firestore.proto

import com.google.protobuf.CodedInputStream
import com.google.protobuf.WireFormat

class Target(val targetId: Int, val lastListenSequenceNumber: Long) {
    companion object {
        @JvmStatic
        fun parseFrom(data: ByteArray): Target {
            val input = CodedInputStream.newInstance(data)
            var targetId = 0
            var sequenceNumber = 0L
            while (true) {
                val tag = input.readTag()
                when (WireFormat.getTagFieldNumber(tag)) {
                    0 -> break
                    1 -> targetId = input.readInt32()
                    4 -> sequenceNumber = input.readInt64()
                    else -> input.skipField(tag)
                }
            }
            return Target(targetId, sequenceNumber)
        }
    }
}
