/*
 * Stand-in for EmojiCompat's font provider loader (emoji2, Google Maven only): fetches the emoji
 * font from a font provider through androidx.core's FontsContractCompat, on the executor set under
 * lock (or on the calling thread while none is set).
 */
package fontloading

import android.content.Context
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import java.util.concurrent.Executor

class FontProviderState(private val context: Context, private val request: FontRequest) : FontLoader {
    @JvmField
    val lock = Any()

    @JvmField
    var executor: Executor? = null

    override fun load(callback: LoadCallback) {
        val task = Runnable {
            try {
                val result = FontsContractCompat.fetchFonts(context, null, request)
                if (result.statusCode != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                    throw RuntimeException("fetchFonts failed (" + result.statusCode + ")")
                }
                val typeface = FontsContractCompat.buildTypeface(context, null, result.fonts)
                    ?: throw RuntimeException("Failed to create typeface.")
                callback.onLoaded(typeface)
            } catch (failure: Throwable) {
                callback.onFailed(failure)
            }
        }
        val target = synchronized(lock) { executor }
        if (target != null) target.execute(task) else task.run()
    }
}
