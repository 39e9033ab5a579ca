/*
 * Stand-in for sensors_plus's stream of one sensor: its manager, sensor, listener while listened to,
 * and period in µs. Each reading goes to the Dart side as a list of doubles: the sensor's values,
 * then the reading's time in µs since the epoch.
 */
package sensors

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import io.flutter.plugin.common.EventChannel

class SensorStreamHandler(val sensorManager: SensorManager, val sensor: Sensor?) : EventChannel.StreamHandler {
    var listener: SensorEventListener? = null
    var samplingPeriod = 200000

    override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                val reading = DoubleArray(event.values.size + 1)
                event.values.forEachIndexed { index, value -> reading[index] = value.toDouble() }
                // The event's time counts nanoseconds since boot.
                val bootMicros = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) * 1000
                reading[event.values.size] = (bootMicros + event.timestamp / 1000).toDouble()
                events.success(reading)
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
        }
        sensorManager.registerListener(listener, sensor, samplingPeriod)
    }

    override fun onCancel(arguments: Any?) {
        sensorManager.unregisterListener(listener)
        listener = null
    }
}
