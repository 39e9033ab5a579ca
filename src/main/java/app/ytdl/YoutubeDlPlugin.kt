/*
 * Binds Flutter message channels to a shared SharePlusHandler. On attach it creates one handler
 * and registers it on eight named channels, each with its own ApiMessageHandler index from 0 to 7
 * and a fresh ApiMessageCodec. On detach it destroys the YoutubeDL process for every id in the
 * handler's tracked map, clears that map and then drops the handler reference.
 */
package app.ytdl

import android.content.Context
import app.download.model.ApiMessageHandler
import app.download.model.ApiMessageCodec
import com.yausername.youtubedl_android.YoutubeDL
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.ConcurrentHashMap
import share.SharePlusHandler

class YoutubeDlPlugin : FlutterPlugin {
    /**
     * Set in onAttachedToEngine and cleared in onDetachedFromEngine; null means no engine is
     * attached or cleanup has already run.
     */
    var youtubeDlApi: SharePlusHandler? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val context: Context = flutterPluginBinding.applicationContext
        val binaryMessenger: BinaryMessenger = flutterPluginBinding.binaryMessenger

        val api = SharePlusHandler(context, binaryMessenger, 4)

        youtubeDlApi = api

        // All eight channels share the same api instance and differ only in the index passed to
        // ApiMessageHandler.
        BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.extractor.YoutubeDLApi.initialize", ApiMessageCodec()).setMessageHandler(ApiMessageHandler(api, 0))
        BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.extractor.YoutubeDLApi.getVersion", ApiMessageCodec()).setMessageHandler(ApiMessageHandler(api, 1))
        BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.extractor.YoutubeDLApi.updateYoutubeDL", ApiMessageCodec()).setMessageHandler(ApiMessageHandler(api, 2))

        BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.extractor.YoutubeDLApi.getVideoInfo", ApiMessageCodec()).setMessageHandler(ApiMessageHandler(api, 3))
        BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.extractor.YoutubeDLApi.getVideoInfoWithOptions", ApiMessageCodec()).setMessageHandler(ApiMessageHandler(api, 4))

        BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.extractor.YoutubeDLApi.download", ApiMessageCodec()).setMessageHandler(ApiMessageHandler(api, 5))
        BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.extractor.YoutubeDLApi.cancelDownload", ApiMessageCodec()).setMessageHandler(ApiMessageHandler(api, 6))
        BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.extractor.YoutubeDLApi.isInitialized", ApiMessageCodec()).setMessageHandler(ApiMessageHandler(api, 7))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        youtubeDlApi?.let { apiInstance ->
            // Stop every process that is still tracked, ignoring failures.
            val activeProcesses = (apiInstance.fifth as SharePlusHandler).fourth as ConcurrentHashMap<String, *>
            activeProcesses.keys.forEach { id ->
                try {
                    YoutubeDL.getInstance().destroyProcessById(id)
                } catch (e: Exception) {}
            }
            // Clearing after the loop also drops ids whose destroy call threw.
            activeProcesses.clear()
        }
        youtubeDlApi = null
    }
}
