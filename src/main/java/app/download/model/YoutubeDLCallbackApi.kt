/*
 * Reports a download state change to Flutter by sending the process id and state as a two-element
 * list on a fixed channel. MultiCallback wraps the caller's callback to receive the reply, and the
 * lazily built codec is shared by every call.
 */
package app.download.model

import app.callback.MultiCallback
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

public class YoutubeDLCallbackApi(public val binaryMessenger: BinaryMessenger) {
  public fun onDownloadStateChanged(
    processIdArg: String,
    stateArg: String,
    callback: (Result<Unit>) -> Any?,
  ) {
    val channelName =
        "dev.flutter.pigeon.extractor.YoutubeDLCallback.onDownloadStateChanged"
    // A new channel object is created for each send, but it always uses the shared codec.
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf<Any?>(processIdArg, stateArg), MultiCallback(8, callback, channelName))
  }
  companion object {
    /** The codec used by YoutubeDLCallbackApi. */
    @Suppress("UNCHECKED_CAST")
    val codec: MessageCodec<Any?> by lazy { ApiMessageCodec() as MessageCodec<Any?> }
  }
}
