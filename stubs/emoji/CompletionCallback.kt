/*
 * Stand-in for EmojiCompat's metadata load callback (emoji2, Google Maven only): told the loaded
 * font or the failure.
 */
package emoji

import android.graphics.Typeface

interface CompletionCallback {
    fun onLoaded(typeface: Typeface)

    fun onFailed(throwable: Throwable?)
}
