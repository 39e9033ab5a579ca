/*
 * Bridges Android's GNSS status callback to a Flutter event stream. onListen stores the sink and
 * registers for callbacks on the main looper, and onCancel unregisters and drops the sink. Each
 * status change builds one map per satellite and posts a DispatchRunnable carrying the sink and
 * the list to the main thread. sendSatelliteList delivers a list to a sink through success.
 */
package com.torrodex.torrodex

import android.location.GnssStatus
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import app.dispatch3.DispatchRunnable
import io.flutter.plugin.common.EventChannel

/**
 * The GNSS event stream: while the Dart side listens, each GNSS status change sends it the list of
 * satellites, one map a satellite.
 */
class GnssCallback(private val locations: LocationManager) : GnssStatus.Callback(), EventChannel.StreamHandler {
    private val main = Handler(Looper.getMainLooper())
    private var events: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        // The sink is stored before registering, so the first callback already finds it.
        this.events = events
        locations.registerGnssStatusCallback(this, main)
    }

    override fun onCancel(arguments: Any?) {
        locations.unregisterGnssStatusCallback(this)
        events = null
    }

    override fun onSatelliteStatusChanged(status: GnssStatus) {
        // A callback that arrives after onCancel has cleared the sink returns without building
        // anything.
        val sink = events ?: return
        val satellites = ArrayList<Map<String, Any>>()
        for (i in 0 until status.satelliteCount) {
            satellites += mapOf(
                "svid" to status.getSvid(i),
                "constellation" to status.getConstellationType(i),
                "cn0" to status.getCn0DbHz(i).toDouble(),
                "elevation" to status.getElevationDegrees(i).toDouble(),
                "azimuth" to status.getAzimuthDegrees(i).toDouble(),
                "usedInFix" to status.usedInFix(i),
            )
        }
        main.post(DispatchRunnable(27, sink, satellites))
    }

    companion object {
        @JvmStatic
        fun sendSatelliteList(events: EventChannel.EventSink, satellites: ArrayList<*>) {
            events.success(satellites)
        }
    }
}
