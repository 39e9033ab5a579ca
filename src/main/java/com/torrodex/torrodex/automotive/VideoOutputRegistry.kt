/*
 * Keeps the registered PlayerViews and attaches the media controller to exactly one of them.
 * Eligible views have an allowed bridge, are attached to a window and have a connected controller.
 * The last car-host view wins, otherwise the last eligible one. Every other view is detached and
 * shows a message. Order follows first registration, because re-putting an existing token keeps
 * its place.
 */
package com.torrodex.torrodex.automotive

import androidx.media3.common.C
import androidx.media3.ui.PlayerView

internal object VideoOutputRegistry {
  data class Entry(val view: PlayerView, val bridge: MediaBridge)

  private val entries = LinkedHashMap<Any, Entry>()
  private var selected: Entry? = null

  private fun selectOutput() {
    // Eligibility is recomputed on each update or removal, so a detached view loses the output at
    // the next call.
    val live = entries.values.filter { it.bridge.allowed && it.view.isAttachedToWindow && it.bridge.controller?.isConnected == true }
    val target = live.lastOrNull { it.bridge.isCarHost } ?: live.lastOrNull()
    selected = target
    entries.values.forEach { candidate ->
      if (candidate !== target && candidate.view.player != null) candidate.view.player = null
      candidate.view.setCustomErrorMessage(
          when {
            candidate === target || target == null -> null
            target.bridge.isCarHost -> "Video araç ekranında görüntüleniyor"
            else -> "Video diğer TorroDex ekranında görüntüleniyor"
          })
    }
    // Video is re-enabled if it was disabled. The attach and its telemetry happen only when the
    // view is not already showing this player.
    target?.bridge?.controller?.let { player ->
      if (player.trackSelectionParameters.disabledTrackTypes.contains(C.TRACK_TYPE_VIDEO)) player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, false).build()
      if (target.view.player !== player) {
        target.view.player = player
        DiagnosticTelemetry.event(
            "video_output_attached",
            mapOf(
                "carHost" to target.bridge.isCarHost,
                "width" to target.view.width,
                "height" to target.view.height))
      }
    }
  }

  /**
   * Reports the selection made by the most recent selectOutput call.
   */
  fun evidence(): Map<String, Any> =
      selected?.let {
        mapOf(
            "carHost" to it.bridge.isCarHost,
            "width" to it.view.width,
            "height" to it.view.height)
      } ?: mapOf("state" to "no_output")

  fun update(token: Any, view: PlayerView, bridge: MediaBridge) {
    entries[token] = Entry(view, bridge)
    selectOutput()
  }

  fun remove(token: Any) {
    entries.remove(token)?.view?.player = null
    selectOutput()
  }
}
