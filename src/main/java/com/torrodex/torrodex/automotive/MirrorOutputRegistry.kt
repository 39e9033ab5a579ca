package com.torrodex.torrodex.automotive

import android.view.Surface

/**
 * The mirror views' surfaces. As with the video outputs, a car host's surface wins, otherwise the
 * last registered; the capture service follows the selection through listener. Main thread only.
 */
object MirrorOutputRegistry {
    data class Output(val surface: Surface, val width: Int, val height: Int, val dpi: Int, val carHost: Boolean)

    private val outputs = LinkedHashMap<Any, Output>()
    var selected: Output? = null
        private set
    var listener: ((Output?) -> Unit)? = null

    /** The views report every 200 ms; the listener hears only a change of the selected output. */
    fun update(token: Any, surface: Surface, width: Int, height: Int, dpi: Int, carHost: Boolean) {
        outputs[token] = Output(surface, width, height, dpi, carHost)
        select()
    }

    fun remove(token: Any) {
        if (outputs.remove(token) != null) select()
    }

    private fun select() {
        // Re-putting a token keeps its original order, so "newest" is the last registered.
        val target = outputs.values.lastOrNull { it.carHost } ?: outputs.values.lastOrNull()
        if (target == selected) return
        selected = target
        listener?.invoke(target)
    }
}
