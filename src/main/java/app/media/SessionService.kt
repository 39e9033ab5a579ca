package app.media

import android.os.Handler
import android.os.Looper
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

/**
 * A media session service as its notification updates see it: the main-thread handler, whether
 * the service was started in the foreground, and the sessions whose notification it updated.
 */
open class SessionService {
    var mainHandler: Handler = Handler(Looper.getMainLooper())
    private val stateHolder = StateHolder()
    val updatedSessions = ArrayList<MediaSession2?>()

    /** Updates the session's notification; true once it is up to date. */
    open fun onUpdateNotificationInternal(session: MediaSession2?, startInForegroundRequired: Boolean): ListenableFuture<Boolean> {
        updatedSessions.add(session)
        return Futures.immediateFuture(true)
    }

    class StateHolder {
        var startedInForeground = false
    }

    companion object {
        @JvmStatic
        fun getStateHolder(service: SessionService): StateHolder = service.stateHolder
    }
}
