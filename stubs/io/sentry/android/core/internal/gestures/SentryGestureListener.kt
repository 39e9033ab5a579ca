/*
 * Stand-in for sentry-android-core's gesture listener (its members the tree calls are the shrunk
 * names of private lambdas), on io.sentry's real scope API. activeTransaction is the UI transaction
 * the listener started. c: the scope drops its transaction when it is that one. d: given the
 * scope's current transaction, the scope takes the listener's when it has none.
 */
package io.sentry.android.core.internal.gestures

import io.sentry.IScope
import io.sentry.ITransaction

class SentryGestureListener {
    var activeTransaction: ITransaction? = null

    companion object {
        @JvmStatic
        fun c(listener: SentryGestureListener, scope: IScope) {
            scope.withTransaction { if (it != null && it == listener.activeTransaction) scope.clearTransaction() }
        }

        @JvmStatic
        fun d(scope: IScope?, current: ITransaction?, listener: SentryGestureListener?) {
            if (current == null) scope?.setTransaction(listener?.activeTransaction)
        }
    }
}
