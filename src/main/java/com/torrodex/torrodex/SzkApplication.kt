/*
 * At process start, this class starts diagnostic telemetry and runs the car install check. It then
 * logs a telemetry event each time any activity resumes or pauses; the other lifecycle callbacks
 * do nothing.
 */
package com.torrodex.torrodex

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.torrodex.torrodex.automotive.CarInstallState
import com.torrodex.torrodex.automotive.DiagnosticTelemetry

class SzkApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Telemetry is started first, before any event call from the callbacks registered below.
        DiagnosticTelemetry.start(this)
        CarInstallState.checkAfterLaunch(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) =
                DiagnosticTelemetry.event("phone_resumed")

            override fun onActivityPaused(activity: Activity) =
                DiagnosticTelemetry.event("phone_paused")

            // These no-ops exist only because the interface requires every callback.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }
}
