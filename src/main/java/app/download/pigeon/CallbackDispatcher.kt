/*
 * Maps a fixed integer kind to one of many single-argument lambdas, so one class can stand in for
 * many different function values. Kinds 0 to 5 ignore their argument and return Unit; the download
 * coroutines in this package pass them as reply handlers when they notify Flutter. Most other
 * kinds cast the argument to one expected type and then build a query part, format a byte, start
 * playback, wrap a parameter list or prune preferences. The kind is chosen once at construction
 * and never changes.
 */
package app.download.pigeon

import androidx.media3.session.MediaController
import app.livedata.Preconditions
import app.prefs.MutablePreferences
import app.prefs.PrefKey
import firestore.query.NullCheckFunction
import firestore.query.ParamsFunction
import io.sentry.Integration
import io.sentry.flutter.SentryFlutterPlugin
import query.OrderByClause
import query.QueryConstraint
import query.SortDirection
import state.DefaultValue
import usage.DailyUsageTracker

/**
 * Several small callbacks in one class; [kind] selects which one runs.
 */
class CallbackDispatcher(val kind: Int) : (Any?) -> Any? {

    /**
     * The tracker argument is not stored; this constructor only fixes the kind at 27, the
     * preference-pruning branch.
     */
    constructor(tracker: DailyUsageTracker) : this(27)

    /**
     * Each branch casts the argument with "as", so an argument of another type throws
     * ClassCastException, and null fails every cast to a non-null type.
     */
    override fun invoke(it: Any?): Any? {
        return when (kind) {
            // These kinds are used as reply handlers whose result is discarded: 0 cancel, 1
            // started, 2 progress, 3 log, 4 completed, 5 error.
            0, 1, 2, 3, 4, 5 -> Unit
            6 ->
                (it as QueryConstraint).build()
            7 ->
                DefaultValue.instance
            // Gives two lowercase hex digits per byte; for example 10 gives "0a", and a negative
            // byte such as -1 gives "ff", because Java's formatter treats a Byte as unsigned for
            // %x.
            8 ->
                "%02x".format(it as Byte)
            9 ->
                (it as MediaController).play()
            10 -> {
                var it1 = it as OrderByClause
                // Only ASCENDING gives "asc", and every other direction gives "desc"; for example,
                // an ascending clause on a column that renders as name gives "name asc".
                var str = if (it1.direction == SortDirection.ASCENDING) "asc" else "desc"
                // The rendered column, a space, then "asc" or "desc".
                it1.column.render() + " " + str
            }
            // Kinds 11 to 23 wrap the list unchanged in a ParamsFunction, each with a different
            // second argument, and they do not check the list's size.
            11 ->
                ParamsFunction(it as List<*>, 4)
            12 ->
                ParamsFunction(it as List<*>, 10)
            13 ->
                ParamsFunction(it as List<*>, 0)
            14 ->
                ParamsFunction(it as List<*>, 6)
            15 ->
                ParamsFunction(it as List<*>, 2)
            16 ->
                ParamsFunction(it as List<*>, 3)
            17 ->
                ParamsFunction(it as List<*>, 9)
            18 ->
                ParamsFunction(it as List<*>, 5)
            19 ->
                ParamsFunction(it as List<*>, 1)
            20 ->
                ParamsFunction(it as List<*>, 8)
            21 ->
                ParamsFunction(it as List<*>, 7)
            22 ->
                ParamsFunction(it as List<*>, 12)
            23 ->
                ParamsFunction(it as List<*>, 11)
            24 -> {
                val params = (it as List<*>)
                // Zero parameters or two or more are rejected through
                // Preconditions.throwFormatted, which is given the actual count.
                if (params.size != 1) {
                    Preconditions.throwFormatted("IsNull function should have exactly 1 params, but %d were given.", params.size)
                    throw NullPointerException()
                }
                // The single parameter must be a Function1; this branch differs from kind 25 only
                // in the first argument passed to NullCheckFunction.
                val param = params[0] as Function1<*, *>
                NullCheckFunction(1, param)
            }
            25 -> {
                val params = (it as List<*>)
                if (params.size != 1) {
                    Preconditions.throwFormatted("IsNotNull function should have exactly 1 params, but %d were given.", params.size)
                    throw NullPointerException()
                }
                val param = params[0] as Function1<*, *>
                NullCheckFunction(0, param)
            }
            26 -> {
                val params = (it as List<*>)
                // Only even counts pass; for example 3 parameters are rejected, while 4 pass, and
                // so do 0 because 0 % 2 is 0.
                if (params.size % 2 != 0) {
                    Preconditions.throwFormatted("Function should have even number of params, but %d were given.", params.size)
                    throw NullPointerException()
                }
                ParamsFunction(params, 13)
            }
            27 -> {
                // Keeps only today's entry in every set-valued preference and stores how many were kept.
                val attributes = (it as MutablePreferences)
                // Key under which the number of kept sets is stored, or removed when that number
                // is zero.
                val userArea = DailyUsageTracker.countKey
                var count = 0L
                for (attribute in attributes.asMap().entries) {
                    // Only set-valued entries are touched, so non-set values, including the Long
                    // stored under the count key, are left as they are.
                    if (attribute.value is Set<*>) {
                        val name = attribute.key as PrefKey
                        val webUserArea = attribute.value as Set<*>
                        val localizedWebUserArea = DailyUsageTracker.formatDay(System.currentTimeMillis())
                        // A set that holds today's string is replaced by a one-element set of it,
                        // and a set without it is removed entirely, so count ends up as the number
                        // of sets that contained today.
                        if (webUserArea.contains(localizedWebUserArea)) {
                            attributes.set(name, setOf(localizedWebUserArea))
                            count++
                        } else {
                            attributes.remove(name)
                        }
                    }
                }
                // When no set survives, the count key is removed rather than set to zero; this
                // branch always returns null.
                if (count == 0L) {
                    attributes.remove(userArea)
                } else {
                    attributes.set(userArea, count)
                }
                null
            }
            28 -> {
                // Casts the argument to an Integration, passes it to SentryFlutterPlugin.a, and
                // returns that call's result.
                SentryFlutterPlugin.a(it as Integration)
            }
            else -> {
                // Any kind outside 0 to 28 expects a Char argument and tells whether it is a digit.
                (it as Char) in '0'..'9'
            }
        }
    }

}
