/*
 * Value object for a non-empty list of camera ID strings plus an optional CompatId. The
 * constructor rejects an empty list, equality and hashing use both fields, and the single-ID
 * accessor works only when exactly one ID is held.
 */
package app.runner

import cameracompat.CompatId
import app.dispatch4.Assertions

/**
 * Holds one or multiple camera IDs.
 */
class CameraIdentifier(@JvmField val cameraIds: List<String>, @JvmField val compatId: CompatId?) {

    init {
        Assertions.checkArgument("Camera ID set cannot be empty.", cameraIds.isNotEmpty())
    }

    fun getInternalId2(): String {
        // Fails unless exactly one ID is held, so callers with multi-camera identifiers must read
        // cameraIds directly.
        Assertions.checkState("getInternalId() is only available for single-camera identifiers.", cameraIds.size == 1)
        return cameraIds.first()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CameraIdentifier) {
            return false
        }
        val that = other
        // List equality depends on order, so the same IDs in a different order give unequal
        // identifiers.
        if (cameraIds != that.cameraIds) {
            return false
        }
        if (compatId != that.compatId) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result: Int = cameraIds.hashCode()
        result = 31 * result + (compatId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = buildString {
        append("CameraIdentifier{cameraIds=")
        append(cameraIds.joinToString(",","","",-1, ""))
        append(compatId?.let { ", compatId=$it" } ?: "")
        append('}')
    }
}
