/*
 * Stand-in for share_plus's chooser receiver (not on Maven Central): the system tells it which app
 * the user picked, and it keeps that app's component name.
 */
package dev.fluttercommunity.plus.share

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent

class SharePlusPendingIntent : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("DEPRECATION")
        result = (intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT))?.flattenToString() ?: ""
    }

    companion object {
        @JvmStatic
        var result = ""
    }
}
