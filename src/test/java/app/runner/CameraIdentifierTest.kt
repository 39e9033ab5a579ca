/*
 * Checks that CameraIdentifier keeps its camera ids in order, compares and hashes by the ids and
 * the optional compat id, and rejects both an empty id list and a single-id lookup on several ids.
 */
package app.runner

import cameracompat.CompatId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CameraIdentifierTest {
    @Test
    fun holdsItsIdsInOrderAndChecksTheirCount() {
        val single = CameraIdentifier(listOf("0"), null)
        assertEquals("0", single.getInternalId2())
        // With no compat id, toString leaves out the compatId part entirely.
        assertEquals("CameraIdentifier{cameraIds=0}", single.toString())

        val pair = CameraIdentifier(listOf("0", "1"), CompatId("c"))
        assertEquals("CameraIdentifier{cameraIds=0,1, compatId=c}", pair.toString())
        assertEquals(pair, CameraIdentifier(listOf("0", "1"), CompatId("c")))
        assertEquals(pair.hashCode(), CameraIdentifier(listOf("0", "1"), CompatId("c")).hashCode())
        // Order matters: the same ids reversed, or the compat id dropped, give an unequal
        // identifier.
        assertNotEquals(pair, CameraIdentifier(listOf("1", "0"), CompatId("c")))
        assertNotEquals(pair, CameraIdentifier(listOf("0", "1"), null))

        val state = assertThrows(IllegalStateException::class.java) { pair.getInternalId2() }
        assertEquals("getInternalId() is only available for single-camera identifiers.", state.message)
        val empty = assertThrows(IllegalArgumentException::class.java) { CameraIdentifier(emptyList(), null) }
        assertEquals("Camera ID set cannot be empty.", empty.message)
    }
}
