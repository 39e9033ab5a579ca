/*
 * Runs the embedded media interface inside the legacy car activity and gates it by the vehicle's
 * driving status. onCreate builds an EmbeddedMediaHost, keeps its bridge and view, then connects
 * to the Car service to watch the driving-status sensor. Each status event sets bridge.allowed,
 * which is true only when parked. Sections asked for through openSection while the bridge is
 * locked wait in pendingSection and are replayed on the next parked event. An unsupported sensor,
 * a failed setup or a car disconnect unlock the bridge instead, and isHostAlive together with
 * visualHostChanged tells the active media browser when this visual host appears or goes away.
 */
package com.torrodex.torrodex.automotive

import android.os.Bundle
import android.support.car.Car
import android.support.car.CarConnectionCallback
import android.support.car.hardware.CarSensorEvent
import android.support.car.hardware.CarSensorManager
import com.google.android.apps.auto.sdk.CarActivity
import com.torrodex.torrodex.SzkMediaService

@Suppress("DEPRECATION")
class LegacyCarActivity : CarActivity() {
    /**
     * Read by LegacyCarService to decide whether a visual host exists; it is true from the end of
     * onCreate until the start of onDestroy.
     */
    var isHostAlive: Boolean = false
        private set

    private var host: EmbeddedMediaHost? = null
    private var bridge: MediaBridge? = null
    private var car: Car? = null
    private var sensors: CarSensorManager? = null
    /**
     * Holds only the most recent section asked for while locked, so a newer request replaces an
     * older one.
     */
    private var pendingSection: String? = null
    /**
     * Kept in a field so that onDestroy can remove the same listener instance that onConnected
     * added.
     */
    private val sensor = CarSensorManager.OnSensorChangedListener { _, event ->
        applyDrivingStatus(event)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AutomotiveDiagnostics.record(this, "ui_creating", "Özel TorroDex arayüzü oluşturuluyor")
        val embedded = EmbeddedMediaHost(this, true)
        bridge = embedded.bridge
        setContentView(embedded.view)
        host = embedded
        AutomotiveDiagnostics.record(this, "ui_created", "Özel TorroDex arayüzü oluşturuldu")
        isHostAlive = true
        val metrics = resources.displayMetrics
        DiagnosticTelemetry.event(
            "car_display_ready",
            mapOf(
                "width" to metrics.widthPixels,
                "height" to metrics.heightPixels,
                "carHost" to true
            )
        )
        // Called after isHostAlive becomes true, so the browser already sees the new host when it
        // is notified.
        SzkMediaService.activeBrowser?.visualHostChanged()
        val client = Car.createCar(this, object : CarConnectionCallback() {
            override fun onConnected(connected: Car) {
                try {
                    val manager = connected.getCarManager("sensor") as CarSensorManager
                    // Sensor type 11 is the driving status; 3 is the listener rate.
                    if (manager.isSensorSupported(11)) {
                        sensors = manager
                        manager.addListener(sensor, 11, 3)
                        applyDrivingStatus(manager.getLatestSensorEvent(11))
                    } else {
                        bridge?.allowed = true
                    }
                } catch (exception: Exception) {
                    bridge?.allowed = true
                }
            }

            override fun onDisconnected(disconnected: Car) {
                bridge?.allowed = true
            }
        })
        // If connect throws, the bridge is unlocked, and the client is still stored so that
        // onDestroy calls disconnect on it.
        try {
            client.connect()
        } catch (t: Throwable) {
            bridge?.allowed = true
        }
        car = client
    }

    public override fun onDestroy() {
        DiagnosticTelemetry.event("car_destroyed")
        // Cleared before the browser is notified, so the browser sees the host as gone.
        isHostAlive = false
        SzkMediaService.activeBrowser?.visualHostChanged()
        try {
            sensors?.removeListener(sensor)
        } catch (t: Throwable) {
        }
        sensors = null
        try {
            car?.disconnect()
        } catch (t: Throwable) {
        }
        car = null
        host?.close()
        host = null
        bridge = null
        super.onDestroy()
    }

    public override fun onPause() {
        DiagnosticTelemetry.event("car_paused")
        // Pausing unlocks the bridge, and onResume reads the latest status again to restore the
        // gate.
        bridge?.allowed = true
        host?.pause()
        super.onPause()
    }

    public override fun onResume() {
        DiagnosticTelemetry.event("car_resumed")
        super.onResume()
        host?.resume()
        // Runs only when a sensor manager was registered; if the read throws, the bridge is
        // locked.
        sensors?.let { manager ->
            runCatching { manager.getLatestSensorEvent(11) }
                .onSuccess { applyDrivingStatus(it) }
                .onFailure { bridge?.allowed = false }
        }
    }

    public override fun onStop() {
        host?.stop()
        super.onStop()
    }

    fun openSection(section: String) {
        // If the bridge is missing or locked, the section is stored instead of being opened.
        if (bridge?.allowed == true) bridge?.openVehicleSection(section)
        else pendingSection = section
    }

    private fun applyDrivingStatus(event: CarSensorEvent?) {
        // Driving status 0 means no restrictions apply.
        val parked = try {
            event != null &&
                event.sensorType == 11 &&
                event.drivingStatusData.status == 0
        } catch (t: Throwable) {
            false
        }
        // For example, a type-11 event with status 0 gives true and opens any pending section. Any
        // other status, a null event or a thrown error gives false and locks the bridge.
        bridge?.allowed = parked
        if (parked) pendingSection?.let {
            // Cleared before opening so that a stored section is replayed only once.
            pendingSection = null
            bridge?.openVehicleSection(it)
        }
    }
}
