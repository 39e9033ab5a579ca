package com.torrodex.torrodex

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import app.core.DispatchHandler
import app.dispatch3.DispatchRunnable
import app.evvanor.CodecDispatcher
import app.runner.DispatchTask
import app.ytdl.YoutubeDlPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import sensors.SensorHandlers
import sensors.SensorStreamHandler
import share.SharePlusHandler
import sharing.ShareResultManager

/**
 * The phone app's start. The Dart side pushes the OBD values and fault codes it computes on the
 * car-data channel, which feeds ObdCarData (the car screens and the media browser read it), and
 * drives the Bluetooth serial link to the OBD adapter, whose reply lines come back on the OBD
 * event stream. The GNSS stream sends the satellites of each status change.
 */
class MainActivity : FlutterActivity() {
    private var obdEvents: EventChannel.EventSink? = null
    private var obdSocket: BluetoothSocket? = null
    private val youtubeDl = YoutubeDlPlugin()
    private var plugins: FlutterPlugin.FlutterPluginBinding? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        current = this
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        MethodChannel(messenger, CAR_DATA_CHANNEL).setMethodCallHandler(CodecDispatcher(0))
        EventChannel(messenger, OBD_CHANNEL).setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                obdEvents = events
            }

            override fun onCancel(arguments: Any?) {
                obdEvents = null
            }
        })
        EventChannel(messenger, GNSS_CHANNEL).setStreamHandler(GnssCallback(getSystemService(LOCATION_SERVICE) as LocationManager))
        plugins = FlutterPlugin.FlutterPluginBinding(applicationContext, messenger).also(youtubeDl::onAttachedToEngine)
        MethodChannel(messenger, SHARE_CHANNEL).setMethodCallHandler { call, result -> share(call, result) }
        val sensors = getSystemService(SENSOR_SERVICE) as SensorManager
        fun stream(type: Int, name: String) = SensorStreamHandler(sensors, sensors.getDefaultSensor(type))
            .also { EventChannel(messenger, "$SENSORS_CHANNELS/$name").setStreamHandler(it) }
        MethodChannel(messenger, "$SENSORS_CHANNELS/method").setMethodCallHandler(
            DispatchHandler(
                SensorHandlers(
                    stream(Sensor.TYPE_ACCELEROMETER, "accelerometer"), stream(Sensor.TYPE_MAGNETIC_FIELD, "magnetometer"),
                    stream(Sensor.TYPE_LINEAR_ACCELERATION, "user_accel"), stream(Sensor.TYPE_GYROSCOPE, "gyroscope"),
                    stream(Sensor.TYPE_PRESSURE, "barometer"),
                ),
                0,
            ),
        )
    }

    /**
     * share_plus's calls: a new handler a call, without an activity, so its chooser starts as a new
     * task and the call is answered at once.
     */
    private fun share(call: MethodCall, result: MethodChannel.Result) {
        val handler = SharePlusHandler(applicationContext, ShareResultManager().also { it.pendingResult = result; it.replied.set(false) })
        try {
            when (call.method) {
                "share" -> handler.shareText(call.argument<String>("text").orEmpty(), call.argument("subject"))
                "shareFiles" -> handler.shareFiles(
                    call.argument("text"), call.argument("subject"),
                    call.argument<List<String>>("paths").orEmpty(), call.argument("mimeTypes"),
                )
                else -> result.notImplemented()
            }
        } catch (error: IOException) {
            result.error("share", error.message, null)
        }
    }

    override fun onDestroy() {
        if (current === this) current = null
        runCatching { obdSocket?.close() }
        obdSocket = null
        plugins?.let(youtubeDl::onDetachedFromEngine)
        super.onDestroy()
    }

    companion object {
        const val CAR_DATA_CHANNEL = "com.torrodex.torrodex/car_data"
        const val OBD_CHANNEL = "com.torrodex.torrodex/obd"
        const val GNSS_CHANNEL = "com.torrodex.torrodex/gnss"
        /** share_plus's and sensors_plus's channels, under the names their Dart packages call. */
        const val SHARE_CHANNEL = "dev.fluttercommunity.plus/share"
        const val SENSORS_CHANNELS = "dev.fluttercommunity.plus/sensors"

        /** The serial port profile, which OBD adapters serve. */
        val SPP: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

        private val main = Handler(Looper.getMainLooper())
        private var current: MainActivity? = null

        /**
         * The car-data channel's calls (CodecDispatcher hands them over): updateCarData
         * {values: label → value, connected}, updateDtcs [{code, text}], and the OBD link: connect
         * {address}, send {command}, disconnect.
         */
        @JvmStatic
        fun handleCarDataCall(call: MethodCall, result: MethodChannel.Result) {
            val activity = current
            when (call.method) {
                "updateCarData" -> {
                    val values = call.argument<Map<String, Any?>>("values").orEmpty()
                    ObdCarData.update(
                        values.filterValues { it != null }.mapValues { it.value.toString() },
                        call.argument<Boolean>("connected") == true,
                    )
                    result.success(null)
                }
                "updateDtcs" -> {
                    ObdCarData.updateDtcs((call.arguments as List<*>).map { val dtc = it as Map<*, *>; "${dtc["code"]} — ${dtc["text"]}" })
                    result.success(null)
                }
                "connect" -> {
                    val adapter = activity?.getSystemService(BluetoothManager::class.java)?.adapter
                    if (adapter == null) replyConnectError(result, IOException("Bluetooth yok"))
                    else Thread(DispatchTask(9, activity, adapter, call.argument<String>("address").orEmpty(), result), "obd-connect").start()
                }
                "send" -> {
                    val socket = activity?.obdSocket
                    if (socket == null) result.error("OBD", "OBD adaptörüne bağlı değil", null)
                    else try {
                        // ELM327 adapters take a command a line, ended by a carriage return.
                        socket.outputStream.write("${call.argument<String>("command")}\r".toByteArray(Charsets.US_ASCII))
                        socket.outputStream.flush()
                        result.success(null)
                    } catch (error: IOException) {
                        result.error("OBD", error.message, null)
                    }
                }
                "disconnect" -> {
                    runCatching { activity?.obdSocket?.close() }
                    activity?.obdSocket = null
                    result.success(null)
                }
                else -> result.notImplemented()
            }
        }

        /**
         * Opens the serial socket to the adapter at address, off the main thread, answers the
         * result, and reads the adapter's replies on a thread of their own.
         */
        @JvmStatic
        fun connectObdSocket(activity: MainActivity, adapter: BluetoothAdapter, address: String, result: MethodChannel.Result) {
            val socket = try {
                adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP).also { it.connect() }
            } catch (error: Exception) {
                main.post(DispatchRunnable(25, result, error))
                return
            }
            main.post {
                runCatching { activity.obdSocket?.close() }
                activity.obdSocket = socket
                result.success(null)
            }
            Thread(DispatchRunnable(26, socket.inputStream, activity), "obd-read").start()
        }

        @JvmStatic
        fun replyConnectError(result: MethodChannel.Result, error: Exception) {
            result.error("OBD_CONNECT", error.message ?: error.javaClass.simpleName, null)
        }

        /**
         * Reads the adapter's replies until the link ends. A line ends at a carriage return, a
         * newline or the adapter's ">" prompt; each non-blank one goes to the Dart side.
         */
        @JvmStatic
        fun readObdStream(input: InputStream, activity: MainActivity) {
            val line = StringBuilder()
            try {
                while (true) {
                    val byte = input.read()
                    if (byte < 0) break
                    val char = byte.toChar()
                    if (char != '\r' && char != '\n' && char != '>') {
                        line.append(char)
                        continue
                    }
                    val text = line.toString().trim()
                    line.setLength(0)
                    if (text.isNotEmpty()) main.post(DispatchRunnable(24, activity, text))
                }
            } catch (_: IOException) {
                // The socket was closed: the link is over.
            }
        }

        /** Sends a reply line to the Dart side; runs on the main thread. */
        @JvmStatic
        fun postObdEvent(activity: MainActivity?, line: String) {
            activity?.obdEvents?.success(line)
        }
    }
}
