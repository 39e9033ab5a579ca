/*
 * Opens YouTube in the phone browser through PhoneBrowser. It can open either the Google sign-in
 * page, which continues to mobile YouTube, or the mobile YouTube home, and both use the same
 * notification id.
 */
package com.torrodex.torrodex.automotive

import android.content.Context
import android.content.Intent

object YouTubeAccountLauncher {
    const val NOTIFICATION_ID = 6706

    /**
     * Passes carHost through to PhoneBrowser.open unchanged, together with the sign-in URL, the
     * notification id and the notification title and text.
     */
    fun open(
        context: Context,
        carHost: Boolean = false,
    ) = PhoneBrowser.open(
        context,
        YOUTUBE_SIGN_IN,
        carHost,
        NOTIFICATION_ID,
        "YouTube hesabınızı telefonda açın",
        "Hesaplı YouTube için güvenli tarayıcı penceresini açın.",
    )

    fun openContent(
        context: Context,
        carHost: Boolean = false,
    ) = PhoneBrowser.open(
        context,
        "https://m.youtube.com/",
        carHost,
        NOTIFICATION_ID,
        "YouTube’u telefonda açın",
        "Telefon tarayıcısındaki YouTube ekranı araçta yansıtılacak.",
    )

    /**
     * Unlike open, this passes no carHost, notification id or texts, and returns PhoneBrowser's
     * Intent for the sign-in URL.
     */
    fun intent(context: Context): Intent =
        PhoneBrowser.intent(context, YOUTUBE_SIGN_IN)

    private const val YOUTUBE_SIGN_IN =
        "https://accounts.google.com/ServiceLogin?service=youtube&continue=" +
            "https%3A%2F%2Fm.youtube.com%2F"
}
