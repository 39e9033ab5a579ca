/*
 * Initializes YoutubeDL, then FFmpeg and Aria2c when the options ask for them, stores the outcome
 * in the manager's initialized flag and reports it through the callback.
 */
package app.download.pigeon

import com.yausername.aria2c.Aria2c
import com.yausername.ffmpeg.FFmpeg
import com.yausername.youtubedl_android.YoutubeDL

import app.download.model.InitOptions
import app.download.model.InitResult
import app.download.model.ResultCallback

class LibraryInitializer(
    private val manager: DownloadManager,
    private val options: InitOptions,
    private val callback: ResultCallback<InitResult>
) {
    fun initialize() {
        try {
            val context = manager.context
            
            // Runs first, so if it throws, neither optional library is initialized.
            YoutubeDL.getInstance().init(context)
            
            if (options.ffmpeg) {
                FFmpeg.getInstance().init(context)
            }
            
            if (options.aria2c) {
                Aria2c.getInstance().init(context)
            }
            
            manager.initialized = true
            callback.invoke(Result.success(InitResult(true, null)))
        } catch (e: Exception) {
            manager.initialized = false
            // Errors arrive as a successful Result, so callers must read InitResult's flag and
            // message.
            callback.invoke(Result.success(InitResult(false, e.message ?: "Unknown initialization error")))
        }
    }
}
