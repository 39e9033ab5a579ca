/*
 * Checks that InstallationId is compared by value on both of its fields and prints both of them.
 */
package crashlytics.internal

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class InstallationIdTest {
    @Test
    fun comparesByValueAndPrintsBothParts() {
        val id = InstallationId("fid-1", null)

        // The printed form uses the name FirebaseInstallationId, not the class's own name.
        assertEquals("FirebaseInstallationId(fid=fid-1, authToken=null)", id.toString())
        assertEquals(InstallationId("fid-1", null), id)
        assertEquals(InstallationId("fid-1", null).hashCode(), id.hashCode())
        assertNotEquals(InstallationId("fid-1", "token"), id)
    }
}
