/*
 * Checks SzkCarAppService's host validator. Without the debuggable flag it allows the Android Auto
 * host package and rejects an unknown one. With FLAG_DEBUGGABLE set, it returns the library's
 * allow-all validator.
 */
package com.torrodex.torrodex

import android.content.pm.ApplicationInfo
import androidx.car.app.HostInfo
import androidx.car.app.validation.HostValidator
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SzkCarAppServiceTest {
    @Test
    fun releaseBuildsAcceptOnlyAllowlistedHostsAndDebugBuildsAny() {
        val service = Robolectric.setupService(SzkCarAppService::class.java)
        val release = service.createHostValidator()
        assertTrue("com.google.android.projection.gearhead" in release.allowedHosts)
        assertFalse(release.isValidHost(HostInfo("com.example.host", 10_123)))

        // The flag is set on the same service, and the next call already returns the allow-all
        // validator, so the flag is read on each call.
        service.applicationInfo.flags = service.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertSame(HostValidator.ALLOW_ALL_HOSTS_VALIDATOR, service.createHostValidator())
    }
}
