/*
 * Stand-in for a shrunk app's merged lambda class (kept under its short name b_2): target and kind
 * pick the job. As a session command (DispatchTask 22) target is the command, a function of the
 * controller it runs for.
 */
package io.sentry.android.replay.capture

import com.google.common.base.Function

class b_2(private val target: Any?, private val kind: Int) : Function<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(input: Any?): Any? = (target as (Any?) -> Any?)(input)
}
