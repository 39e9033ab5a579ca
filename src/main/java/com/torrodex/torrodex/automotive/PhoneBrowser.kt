/*
 * Opens an HTTPS address in the phone's Custom Tabs browser. intent validates the address and
 * builds a view intent pinned to one browser package. open either starts that intent directly or,
 * for a car host, posts a phone notification whose tap starts it.
 */
package com.torrodex.torrodex.automotive

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.torrodex.torrodex.R

/** Telefondaki Custom Tabs tarayıcısını açar. */
object PhoneBrowser {
    fun intent(context: Context, url: String): Intent {
        if (!BrowserPolicy.allowed(url)) throw IllegalArgumentException("Geçerli HTTPS adresi gerekli.")
        // Asks the Custom Tabs library for a supporting browser package. Null means none was
        // found, which is reported as an error rather than falling back to a plain view intent.
        val browser = CustomTabsClient.getPackageName(context, null, false)
            ?: throw IllegalStateException("Telefonda Custom Tabs destekleyen bir tarayıcı gerekli.")
        return CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .build()
            .intent
            .apply {
                setPackage(browser)
                data = Uri.parse(url)
                // Required to start an activity from a non-activity context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
    }

    fun open(
        context: Context,
        url: String,
        carHost: Boolean,
        notificationId: Int,
        title: String,
        text: String,
    ) {
        // Built first so an invalid address or a missing browser fails before any notification
        // work.
        val args = intent(context, url)
        if (!carHost) { context.startActivity(args); return }
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) throw IllegalStateException("İşlemi telefondaki TorroDex ekranından başlatın. Araçtan bildirim göndermek için bildirim izni gerekir.")

        val manager = context.getSystemService(NotificationManager::class.java)!!
        manager.createNotificationChannel(
            NotificationChannel("phone_browser", "Telefon tarayıcısı", NotificationManager.IMPORTANCE_DEFAULT),
        )
        // Using notificationId as the request code keeps PendingIntents for different ids apart.
        // FLAG_UPDATE_CURRENT refreshes the URL when the same id is reused.
        val intent = PendingIntent.getActivity(
            context,
            notificationId,
            args,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(context, "phone_browser")
            .setSmallIcon(R.drawable.ic_aa_info)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(intent)
            .setAutoCancel(true)
            .setTimeoutAfter(300_000)
            .build()
        manager.notify(notificationId, notification)
    }
}
