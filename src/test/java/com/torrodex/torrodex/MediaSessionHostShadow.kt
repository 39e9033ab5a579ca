package com.torrodex.torrodex

import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Handler
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaSession

/**
 * The host's part that Robolectric lacks: the system's media session service. Robolectric does not
 * connect a MediaController to its MediaSession, so this shadow keeps each session's callback and
 * the metadata and playback state it publishes, as the car host would see them, and lets the host
 * side send transport controls to the callback (robolectric.properties names this shadow).
 */
@Implements(MediaSession::class)
class MediaSessionHostShadow : ShadowMediaSession() {
    var callback: MediaSession.Callback? = null
        private set
    var metadata: MediaMetadata? = null
        private set
    var state: PlaybackState? = null
        private set

    @Implementation
    protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        this.callback = callback
        if (callback != null) sessions += this
    }

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        this.metadata = metadata
    }

    @Implementation
    protected fun setPlaybackState(state: PlaybackState?) {
        this.state = state
    }

    @Implementation
    protected fun getCurrentControllerInfo() =
        MediaSessionManager.RemoteUserInfo("com.google.android.projection.gearhead", Process.myPid(), Process.myUid())

    companion object {
        /** The sessions that have a callback, oldest first. */
        val sessions = mutableListOf<MediaSessionHostShadow>()
    }
}
