/*
 * Tests MainActivity's platform channels by driving them from the Flutter engine's dartSide
 * messenger, as Dart code would. call invokes a method channel and runs the main looper until a
 * reply arrives. listen subscribes to an event channel and collects the decoded events. Car data
 * sent over the channel lands in ObdCarData, where the car screens and SzkMediaService read it.
 * OBD traffic runs over a shadowed RFCOMM socket. GNSS status, plugin channels and accelerometer
 * events are also checked, with SensorPeriodShadow recording each registration rate.
 */
package com.torrodex.torrodex

import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.GnssStatus
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.service.media.MediaBrowserService
import android.support.v4.media.MediaBrowserCompat
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.Row
import androidx.car.app.testing.TestCarContext
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSensorManager

/** MainActivity, with the test playing its Dart side; Robolectric's Bluetooth plays the OBD adapter. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MainActivityTest.SensorPeriodShadow::class])
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own set-up
     * activity and Flutter engine.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Messages sent on dartSide reach the handlers that the activity registered on its platform
     * side.
     */
    private val dart = activity.flutterEngine!!.dartExecutor.dartSide
    private val codec = StandardMethodCodec.INSTANCE

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for what is = true, running the main looper. */
    private fun await(what: () -> Boolean) {
        // Allows at most 200 rounds of about 10 ms each, so roughly two seconds plus looper time.
        // The condition is checked after each idle, so work posted by the call counts. The sleep
        // gives background threads such as the socket reader time to run.
        for (i in 0 until 200) {
            idle()
            if (what()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** The reply of a Dart-side call: its value, "error CODE: message" or "not implemented". */
    private fun call(channel: String, method: String, arguments: Any? = null, dart: BinaryMessenger = this.dart): Any? {
        // NONE tells "no reply yet" apart from a successful null result; await compares by
        // reference.
        var reply: Any? = NONE
        MethodChannel(dart, channel).invokeMethod(method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(code: String, message: String?, details: Any?) { reply = "error $code: $message" }
            override fun notImplemented() { reply = "not implemented" }
        })
        await { reply !== NONE }
        return reply
    }

    private fun carData(method: String, arguments: Any? = null) = call(MainActivity.CAR_DATA_CHANNEL, method, arguments)

    /** Listens to an event stream as the Dart side does, and gives the events that arrive. */
    private fun listen(channel: String, dart: BinaryMessenger = this.dart): MutableList<Any?> {
        val events = mutableListOf<Any?>()
        // Every message the platform side sends on this channel is decoded as an envelope, which
        // yields the event value and throws for an error envelope. The handler is set before
        // "listen" is sent so that no early event is lost.
        dart.setMessageHandler(channel) { message, _ -> events += codec.decodeEnvelope(message!!) }
        dart.send(channel, codec.encodeMethodCall(MethodCall("listen", null)), null)
        return events
    }

    /** The one socket that Robolectric's devices give, which the activity's connect gets too. */
    private fun socket(address: String) = app.getSystemService(BluetoothManager::class.java)!!.adapter
        .getRemoteDevice(address).createRfcommSocketToServiceRecord(MainActivity.SPP)

    @Test
    fun carDataFromTheDartSideReachesTheCarScreensAndTheMediaBrowser() {
        // The map mixes a String, a null and an Int, to show how each kind is stored.
        val values = mapOf("Devir" to "820 rpm", "Hız" to null, "Soğutma" to 88)
        assertEquals(null, carData("updateCarData", mapOf("values" to values, "connected" to true)))
        carData("updateDtcs", listOf(mapOf("code" to "P0300", "text" to "Tekleme")))
        // A null value is left out, so its metric shows the dash; numbers come as text.
        assertEquals(mapOf("Devir" to "820 rpm", "Soğutma" to "88"), ObdCarData.values)
        assertEquals(listOf("P0300 — Tekleme") to true, ObdCarData.dtcs to ObdCarData.connected)
        // A method the channel does not know answers notImplemented.
        assertEquals("not implemented", carData("reset"))

        // The first three live rows are Devir, Hız and Soğutma. The number 88 arrives without a
        // unit, and the null Hız falls back to the dash.
        val screen = ObdCarScreen(TestCarContext.createCarContext(app)).onGetTemplate() as ListTemplate
        assertEquals(
            listOf("820 rpm", "—", "88"),
            screen.singleList!!.items.take(3).map { (it as Row).title.toString() },
        )

        val component = ComponentName(app, SzkMediaService::class.java)
        val service = Robolectric.setupService(SzkMediaService::class.java)
        // Registers the service's binder for its component, so that MediaBrowserCompat.connect
        // binds in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(Intent(MediaBrowserService.SERVICE_INTERFACE)))
        val browser = MediaBrowserCompat(app, component, MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        // Lets the connection finish before subscribing.
        idle()
        val shown = mutableMapOf<String, List<String>>()
        for (parent in listOf("live", "dtc")) browser.subscribe(parent, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
                shown[parentId] = children.map { "${it.description.title}: ${it.description.subtitle}" }
            }
        })
        idle()
        // The missing Hız is listed with "—" as its subtitle.
        assertEquals(listOf("Devir: 820 rpm", "Hız: —"), shown["live"]!!.take(2))
        // The stored "P0300 — Tekleme" is split back into the code as title and the text as
        // subtitle.
        assertEquals("P0300: Tekleme", shown["dtc"]!!.first())
    }

    @Test
    fun obdConnectAnswersAndEachReplyLineReachesTheDartSide() {
        val address = "00:11:22:33:44:55"
        // This is the same socket object that the activity's connect will get, so the test can
        // feed it input and read its output.
        val socket = shadowOf(socket(address))
        // Listens before connecting so that no reply line is missed.
        val lines = listen(MainActivity.OBD_CHANNEL)

        assertEquals(null, carData("connect", mapOf("address" to address)))
        // Simulates the adapter's output. Blank lines are dropped, a leading ">" is stripped, and
        // both "\r" and "\r\n" end a line, so ">41 0C 0C D0\r\n" gives "41 0C 0C D0". The trailing
        // lone ">" gives no event, which leaves three lines.
        socket.inputStreamFeeder.write("ATZ\r\rELM327 v1.5\r\r>41 0C 0C D0\r\n>".toByteArray())
        await { lines.size == 3 }
        assertEquals(listOf("ATZ", "ELM327 v1.5", "41 0C 0C D0"), lines)

        carData("send", mapOf("command" to "010D"))
        // send appends "\r", so the four-character command comes out as five bytes.
        assertEquals("010D\r", String(ByteArray(5).also { socket.outputStreamSink.read(it) }))
        assertEquals(null, carData("disconnect"))
        // Once disconnected, send fails with code OBD.
        assertEquals("error OBD: OBD adaptörüne bağlı değil", carData("send", mapOf("command" to "010C")))
        // Closing the feeder ends the input stream the reader is blocked on.
        socket.inputStreamFeeder.close()
    }

    @Test
    fun connectFailuresAnswerWithReplyConnectError() {
        // An address that is not one, and a socket the adapter refuses.
        assertEquals(true, (carData("connect", mapOf("address" to "OBDII")) as String).startsWith("error OBD_CONNECT: "))
        val socket = socket("00:11:22:33:44:66")
        shadowOf(socket).setConnectException(IOException("refused"))
        socket.close()
        // The error message is the message of the IOException from connect.
        assertEquals("error OBD_CONNECT: refused", carData("connect", mapOf("address" to "00:11:22:33:44:66")))
        // A phone without Bluetooth.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        assertEquals("error OBD_CONNECT: Bluetooth yok", carData("connect", mapOf("address" to "00:11:22:33:44:55")))
    }

    @Test
    fun gnssStatusChangesSendTheSatelliteList() {
        val satellites = listen(MainActivity.GNSS_CHANNEL)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // One GPS satellite: svid 7, cn0 31, elevation 45°, azimuth 90°, with ephemeris, almanac
        // and used in fix, and no carrier frequency or baseband cn0.
        val status = GnssStatus.Builder()
            .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 31f, 45f, 90f, true, true, true, false, 0f, false, 0f)
            .build()
        locations.simulateGnssStatus(status)
        idle()
        // Each satellite becomes a six-field map. The codec sends floats as doubles, and each
        // event is a list holding one entry per satellite.
        val expected = mapOf(
            "svid" to 7, "constellation" to GnssStatus.CONSTELLATION_GPS, "cn0" to 31.0,
            "elevation" to 45.0, "azimuth" to 90.0, "usedInFix" to true,
        )
        assertEquals(listOf(listOf(expected)), satellites)
    }

    @Test
    fun pluginsRegisteredHereAnswerTheirChannels() {
        // share answers with this string and starts a chooser, which shows the share plugin's
        // channel is registered.
        assertEquals("dev.fluttercommunity.plus/share/unavailable", call(MainActivity.SHARE_CHANNEL, "share", mapOf("text" to "820 rpm")))
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        var reply: Any? = null
        // A channel with no handler replies null, so any non-null reply shows the pigeon handler
        // is registered.
        dart.send("dev.flutter.pigeon.extractor.YoutubeDLApi.isInitialized", null) { reply = it }
        assertNotNull(reply)
    }

    @Test
    fun accelerometerReadingsReachTheDartSideAtTheSamplingPeriodSet() {
        // The activity is built without setup so that the accelerometer can be added before
        // onCreate looks up sensors.
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // The @Config shadow replaces ShadowSensorManager, so extract returns a
        // SensorPeriodShadow.
        val sensors = Shadow.extract<SensorPeriodShadow>(controller.get().getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also(sensors::addSensor)
        val dart = controller.setup().get().flutterEngine!!.dartExecutor.dartSide
        val channel = "${MainActivity.SENSORS_CHANNELS}/accelerometer"
        // The sampling period is in microseconds, so 20000 is 20 ms. It is set before listening so
        // that the first registration uses it.
        assertEquals(null, call("${MainActivity.SENSORS_CHANNELS}/method", "setAccelerationSamplingPeriod", 20000, dart))
        val readings = listen(channel, dart)
        for (values in listOf(floatArrayOf(0.5f, 9.75f, -1f), floatArrayOf(2f, 9.5f, 0.25f))) {
            sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(),
            )
        }
        // Each event is a DoubleArray. Its first three entries are x, y and z, widened from float.
        assertEquals(listOf(listOf(0.5, 9.75, -1.0), listOf(2.0, 9.5, 0.25)), readings.map { (it as DoubleArray).toList().take(3) })
        // The fourth entry must be within one second (1e6 µs) of the wall clock in microseconds.
        // The event time is therefore converted from elapsed-realtime nanoseconds to epoch
        // microseconds.
        assertEquals(System.currentTimeMillis() * 1000.0, (readings[1] as DoubleArray)[3], 1e6)
        // Changing the period while listening registers again at 5000. That 5000 follows 20000 in
        // periods, and only one listener remains afterwards.
        assertEquals(null, call("${MainActivity.SENSORS_CHANNELS}/method", "setAccelerationSamplingPeriod", 5000, dart))
        assertEquals(listOf(20000, 5000), sensors.periods)
        assertEquals(1, sensors.listeners.size)
        // cancel unregisters the listener, which leaves none behind.
        dart.send(channel, codec.encodeMethodCall(MethodCall("cancel", null)), null)
        assertEquals(emptyList<SensorEventListener>(), sensors.listeners)
    }

    /** Robolectric's sensor manager, keeping the period that each listener is registered at. */
    @Implements(SensorManager::class)
    class SensorPeriodShadow : ShadowSensorManager() {
        /**
         * Rates in registration order, kept for the whole test.
         */
        val periods = mutableListOf<Int>()

        @Implementation
        override fun registerListener(listener: SensorEventListener?, sensor: Sensor?, rate: Int): Boolean {
            periods += rate
            // Calling super keeps the listener registered, so sendSensorEventToListeners still
            // reaches it.
            return super.registerListener(listener, sensor, rate)
        }
    }

    private companion object {
        /**
         * A private sentinel that no channel reply can ever be.
         */
        val NONE = Any()
    }
}
