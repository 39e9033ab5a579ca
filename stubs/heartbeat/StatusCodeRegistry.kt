/*
 * Stand-in for Firebase's heartbeat controller: the app context, the app's persistence key, the
 * heartbeat consumers, the user agent provider, and the background executor its storage runs on.
 */
package heartbeat

import android.content.Context
import inject.ValueHolder
import java.util.concurrent.Executor

class StatusCodeRegistry(
    val context: Context?,
    val persistenceKey: String,
    val consumers: Set<Any?>,
    val userAgent: ValueHolder,
    val executor: Executor?,
)
