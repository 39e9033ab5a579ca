/* Stand-in for sensors_plus's stream of one sensor: its manager, sensor, listener while listened to, and period in µs. */
package sensors

import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class SensorStreamHandler(val sensorManager: SensorManager, val sensor: Sensor?) {
    var listener: SensorEventListener? = null
    var samplingPeriod = 200000
}
