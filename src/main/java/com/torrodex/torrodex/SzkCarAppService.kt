package com.torrodex.torrodex

import android.content.pm.ApplicationInfo
import androidx.car.app.CarAppService
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator

/**
 * Car App entry point; accepts connections from the known car hosts (any host in debuggable builds).
 */
class SzkCarAppService : CarAppService() {
    /**
     * Debuggable builds accept any host. Other builds accept only hosts in the car-app library's
     * allowlist array.
     */
    override fun createHostValidator(): HostValidator =
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
        } else {
            HostValidator.Builder(applicationContext)
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build()
        }

    /**
     * Each host connection gets a new SzkSession.
     */
    override fun onCreateSession(): Session = SzkSession()
}
