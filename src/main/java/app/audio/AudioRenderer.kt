package app.audio

import android.os.Handler
import androidx.media3.exoplayer.audio.AudioRendererEventListener

/** An audio renderer as its sink sees it: the dispatcher of its events. */
class AudioRenderer(val eventDispatcher: EventDispatcher) {
    /** Hands events to the listener on the handler's thread; without a handler none are sent. */
    class EventDispatcher(val handler: Handler?, val listener: AudioRendererEventListener?)
}
