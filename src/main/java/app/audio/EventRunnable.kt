package app.audio

/** One audio event for the dispatcher's listener. Kind 1: the audio sink failed with error. */
class EventRunnable(val dispatcher: AudioRenderer.EventDispatcher, val error: Exception?, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1 && error != null) dispatcher.listener?.onAudioSinkError(error)
    }
}
