/* Stand-in for the sensors_plus plugin's streams, one a sensor. */
package sensors

class SensorHandlers(
    val accelerometerStreamHandler: SensorStreamHandler?,
    val magnetometerStreamHandler: SensorStreamHandler?,
    val userAccelStreamHandler: SensorStreamHandler?,
    val gyroscopeStreamHandler: SensorStreamHandler?,
    val barometerStreamHandler: SensorStreamHandler?,
)
