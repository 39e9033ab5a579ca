/*
 * Stand-in for EmojiCompat's font request holder (emoji2, Google Maven only): the context whose
 * font provider an emoji font is loaded from.
 */
package holders

import android.content.Context

class FontRequestHolder(@JvmField val context: Context)
