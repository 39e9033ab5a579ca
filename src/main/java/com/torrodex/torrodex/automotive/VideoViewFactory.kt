/*
 * Builds a VideoPlatformView for each Flutter request, giving every view this factory's shared
 * bridge. viewId and args are not used.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class VideoViewFactory internal constructor(internal val bridge: MediaBridge) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
  override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
      VideoPlatformView(context, this)
}
