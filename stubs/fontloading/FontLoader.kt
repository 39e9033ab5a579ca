/*
 * Stand-ins for EmojiCompat's font loading (emoji2, Google Maven only): a loader of the emoji
 * font, the config that holds it, and the callback a load reports to. The callback passes the
 * result on and then shuts down the pool the load ran on.
 */
package fontloading

import android.graphics.Typeface
import emoji.CompletionCallback
import java.util.concurrent.ThreadPoolExecutor

interface FontLoader {
    fun load(callback: LoadCallback)
}

class FontConfig(@JvmField val loader: Any)

class LoadCallback(private val callback: CompletionCallback, private val executor: ThreadPoolExecutor) {
    fun onLoaded(typeface: Typeface) {
        try {
            callback.onLoaded(typeface)
        } finally {
            executor.shutdown()
        }
    }

    fun onFailed(throwable: Throwable?) {
        try {
            callback.onFailed(throwable)
        } finally {
            executor.shutdown()
        }
    }
}
