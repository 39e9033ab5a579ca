/*
 * Builds a BrowserView for each platform view Flutter creates, all sharing the factory's one
 * MediaBridge.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

internal class BrowserViewFactory(
    private val bridge: MediaBridge,
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    /**
     * args arrive decoded by the standard message codec and pass to BrowserView unchanged.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        BrowserView(context, bridge, args)
}
