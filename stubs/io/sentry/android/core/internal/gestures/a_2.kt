/*
 * Stand-in for an R8-merged lambda class that the shrunk app keeps under this Sentry package name
 * (not Sentry's API). Kind 10: the notification update that a media session service runs on its
 * main thread, as an async callable.
 */
package io.sentry.android.core.internal.gestures

import app.core2.TaggedAdapter
import app.media.MediaSession2
import com.google.common.util.concurrent.AsyncCallable
import com.google.common.util.concurrent.ListenableFuture

class a_2(val kind: Int, val first: Any?, val second: Any?) : AsyncCallable<Any> {
    @Suppress("UNCHECKED_CAST")
    override fun call(): ListenableFuture<Any> =
        (first as TaggedAdapter).updateNotificationForApi31(second as MediaSession2?) as ListenableFuture<Any>
}
