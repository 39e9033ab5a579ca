/*
 * Tests SwitchSupplier, which picks a computation by its integer kind and returns the result from
 * invoke. It also tests how SessionValidator reads its lazy config. Each case builds the kind's
 * input directly and compares the value returned. Robolectric supplies the application context
 * that the share case needs.
 */
package app.dispatch2

import app.config.ConfigRecord
import firestore.changes.ChangeSet
import firestore.query.FieldPathRef
import firestore.query.FilterChain
import firestore.query.OrderByClause
import firestore.query.QueryConstraint
import firestore.query.QueryFilter
import firestore.query.QueryTarget
import firestore.query.SortDirection
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import share.SharePlusHandler
import sync.AwaitableLatch

@RunWith(RobolectricTestRunner::class)
class SwitchSupplierTest {
    @Test
    fun validatorPositionIsReadOnce() {
        // Counts getConfig calls so the test can show that the lazy value caches after the first
        // read.
        var reads = 0
        val validator = object : SessionValidator() {
            override fun getConfig(): ConfigRecord {
                reads++
                return ConfigRecord.IMAGE_FORMAT
            }
        }
        // The second read must give the same 3 without calling getConfig again, so reads stays at
        // 1.
        assertEquals(3, validator.lazyConfig.value)
        assertEquals(3 to 1, validator.lazyConfig.value to reads)
    }

    @Test
    fun stagesAlwaysOrderByDocumentName() {
        // Kind 1 takes a ChangeSet of query stages and returns the stage list, arranged so that
        // the ordering ends on the document name.
        fun order(vararg stages: QueryConstraint) = SwitchSupplier(ChangeSet(stages.toList()), 1).invoke()
        val chain = FilterChain()
        val byName = QueryFilter(listOf(OrderByClause(FieldPathRef.DOCUMENT_KEY, SortDirection.DESCENDING)), "cursor")
        val byAge = QueryFilter(listOf(OrderByClause(FieldPathRef("age"), SortDirection.ASCENDING)), null)

        // With no stages, one default filter is produced, and a chain given alone gets that
        // default put in front of it.
        assertEquals(listOf(QueryFilter.DEFAULT), order())
        assertEquals(listOf(QueryFilter.DEFAULT, chain), order(chain))
        assertEquals(listOf(byName, chain), order(byName, chain))
        // An ordering on another field gets an ascending document-key clause appended after it,
        // while a stage already ordered by key is kept as it is, cursor included.
        val ageThenName = byAge.orderBy + OrderByClause(FieldPathRef.DOCUMENT_KEY, SortDirection.ASCENDING)
        assertEquals(listOf(QueryFilter(ageThenName, null)), order(byAge))
    }

    @Test
    fun otherKindsComputeTheirValues() {
        val context = RuntimeEnvironment.getApplication()
        val share = SharePlusHandler(context, null, null, null, null, 9)
        // Kind 2 builds the authority from the context's package name plus a fixed suffix.
        assertEquals(context.packageName + ".flutter.share_provider", SwitchSupplier(share, 2).invoke())

        val target = QueryTarget(listOf(QueryTarget.Element { 1 }, QueryTarget.Element { "b" }))
        // Kind 3 calls each element's supplier in order and collects the values into a list.
        assertEquals(listOf(1, "b"), SwitchSupplier(target, 3).invoke())

        // The latch is counted down beforehand, so kind 8 returns Unit without blocking.
        val latch = CountDownLatch(1).apply { countDown() }
        assertEquals(Unit, SwitchSupplier(AwaitableLatch(latch), 8).invoke())

        val clock = object : kotlin.time.AbstractLongTimeSource(kotlin.time.DurationUnit.SECONDS) { override fun read() = 5L }
        // The time source reads 5 every time, so the mark from kind 6 shows zero elapsed seconds.
        assertEquals(0L, (SwitchSupplier(clock, 6)() as kotlin.time.TimeMark).elapsedNow().inWholeSeconds)
        val camera = object : app.camera.CameraInfoInternal { override fun cameraId() = ""; override fun stateData() = null; override fun queryInt(format: Int) = listOf(android.util.Size(format, 1)) }
        // The fake echoes the format as the width, so Size(34, 1) shows that kind 5 queries the
        // held camera with format 34.
        assertEquals(listOf(android.util.Size(34, 1)), SwitchSupplier(app.buffer.ResultHolder().also { it.value = camera }, 5)())
    }
}
