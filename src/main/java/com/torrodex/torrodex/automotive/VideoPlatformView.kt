/*
 * Wraps an inflated PlayerView as a Flutter platform view. Every 200 ms it re-registers with
 * VideoOutputRegistry, so the output choice follows attachment, connection and permission changes.
 * dispose stops the polling and unregisters.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.media3.ui.PlayerView
import com.torrodex.torrodex.R
import io.flutter.plugin.platform.PlatformView

class VideoPlatformView(context: Context, factory: VideoViewFactory) : PlatformView {
  val player: PlayerView =
      LayoutInflater.from(context).inflate(R.layout.automotive_player, null) as PlayerView
  private val handler = Handler(Looper.getMainLooper())
  /**
   * The token's identity keys this view in the registry.
   */
  private val token = Any()

  private val refresh =
      object : Runnable {
        override fun run() {
          VideoOutputRegistry.update(token, player, factory.bridge)
          player.visibility = if (factory.bridge.allowed) View.VISIBLE else View.INVISIBLE
          // Reschedules itself until dispose removes the callback.
          handler.postDelayed(this, 200)
        }
      }

  init {
    player.keepScreenOn = true
    handler.post(refresh)
  }

  override fun getView(): View = player

  override fun dispose() {
    handler.removeCallbacks(refresh)
    VideoOutputRegistry.remove(token)
    player.keepScreenOn = false
  }
}
