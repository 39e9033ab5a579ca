package app.download.pigeon

import app.download.model.ResultCallback
import app.download.model.VideoInfo

/**
 * Kotlin lambda-style class for delivering a successful result through ResultCallback
 */
class DeliverSuccessLambda(private val callback: ResultCallback<VideoInfo>, private val value: VideoInfo) {
    /**
     * Wraps the stored VideoInfo in Result.success and hands it to the callback.
     */
    fun deliver() {
        callback.invoke(Result.success(value))
    }
}
