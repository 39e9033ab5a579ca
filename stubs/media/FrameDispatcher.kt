/*
 * Stand-ins for a player's small parts: a frame listener's dispatcher, a controller that refreshes
 * for its current session, observers, and a sink for output surfaces.
 */
package media

import android.view.Surface
import androidx.core.util.Consumer
import binding.SessionToken

class FrameDispatcher(val listener: Consumer<FrameEvent>)

class FrameEvent(val presentationTimeUs: Long)

open class PlaybackController {
    var currentSession: SessionToken? = null
    var refreshes = 0
        private set

    open fun refresh() {
        refreshes++
    }
}

class StateObserver

fun interface SurfaceSink {
    fun handle(surface: Surface)
}
