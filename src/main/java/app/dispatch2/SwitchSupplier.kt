/*
 * Runs one of several unrelated computations against a source object, chosen by a case index fixed
 * at construction and cast to the type that case expects. It acts as a lazy initializer:
 * SessionValidator passes itself with case 0. A source of the wrong type for its index fails with
 * ClassCastException, and any index outside 0 to 7 treats the source as a latch and blocks.
 */
package app.dispatch2

import app.buffer.ResultHolder
import app.buffer.StringFormatter
import app.camera.CameraInfoInternal
import android.app.Activity
import android.content.Context
import firestore.changes.ChangeSet
import firestore.query.FieldPathRef
import firestore.query.FilterChain
import firestore.query.OrderByClause
import firestore.query.QueryConstraint
import firestore.query.QueryFilter
import firestore.query.QueryTarget
import firestore.query.SortDirection
import io.sentry.flutter.SafeReplayRecorderCallbacks
import io.sentry.flutter.SentryFlutterPlugin
import kotlin.time.AbstractLongTimeSource
import session.SessionIdProvider
import share.SharePlusHandler
import sync.AwaitableLatch
import java.util.UUID

class SwitchSupplier(val source: Any?, val caseIndex: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> {
                val targetSource = source as SessionValidator
                // Ordinals 0 to 3 map to the same integers, so an ordinal of 2 yields 2; any
                // ordinal above 3 throws NoWhenBranchMatchedException.
                when (targetSource.getConfig().ordinal) {
                    0 -> 0
                    1 -> 1
                    2 -> 2
                    3 -> 3
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            1 -> {
                val targetSource = source as ChangeSet
                // Copies the constraints in order, making sure an ordering filter is present
                // before the first FilterChain and that every QueryFilter ends with an ordering on
                // the document key.
                buildList<QueryConstraint> {
                    // Records whether a filter has already been emitted, so that a default filter
                    // is inserted at most once before chains.
                    var isModified = false

                    for (constraint in targetSource.constraints) {
                        when (constraint) {
                            is FilterChain -> {
                                // Example: [A, FilterChain] becomes [A, DEFAULT, FilterChain]; a
                                // later chain adds nothing more.
                                if (!isModified) {
                                    add(QueryFilter.DEFAULT)
                                    isModified = true
                                }
                                add(constraint)
                            }
                            is QueryFilter -> {
                                var filter: QueryFilter = constraint

                                // Look for an ordering on the document name
                                var existsField = -1
                                for (i in filter.orderBy.indices) {
                                    // Matches only a field path whose name is "__name__"; any
                                    // other expression type is skipped.
                                    if ((filter.orderBy[i].expr as? FieldPathRef)?.fieldName == "__name__") {
                                        existsField = i
                                        break
                                    }
                                }

                                if (existsField < 0) {
                                    val default = QueryFilter.DEFAULT
                                    // Appends an ascending document-key ordering and keeps the
                                    // cursor, so orderBy [x] becomes [x, document key ascending].
                                    filter = QueryFilter(filter.orderBy + OrderByClause(FieldPathRef.DOCUMENT_KEY, SortDirection.ASCENDING), filter.cursor)
                                }

                                add(filter)
                                isModified = true
                            }
                            else -> add(constraint)
                        }
                    }

                    // An empty constraint list, or one with neither filters nor chains, still ends
                    // with one DEFAULT filter.
                    if (!isModified) {
                        add(QueryFilter.DEFAULT)
                    }
                }
            }
            2 -> {
                val targetSource = source as SharePlusHandler
                // Uses the Activity's package name when one is held; otherwise it falls back to
                // the plain Context, giving "<package>.flutter.share_provider".
                val ctx: Context = (targetSource.second as Activity?) ?: (targetSource.first as Context)
                StringFormatter.join(ctx.packageName, ".flutter.share_provider")
            }
            3 -> {
                val targetSource = source as QueryTarget
                // Resolves each element in its original order into a new list.
                targetSource.elements.map { it.resolve() }.toList()
            }
            4 -> SentryFlutterPlugin.Companion.b(source as SafeReplayRecorderCallbacks)
            5 -> {
                val targetSource = source as ResultHolder
                val info = targetSource.value as CameraInfoInternal
                info.queryInt(34)
            }
            6 -> (source as AbstractLongTimeSource).markNow()
            7 -> {
                val targetSource = source as SessionIdProvider
                // Each call produces a fresh random UUID string, so the result depends on when the
                // lazy value is first read.
                val randomUuid = UUID.randomUUID()
                randomUuid.toString()
            }
            else -> {
                (source as AwaitableLatch).latch.await()
                return Unit
            }
        }
    }
}
