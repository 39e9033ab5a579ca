/*
 * Exercises pieces of a Firestore query and transform layer on protobuf Values. Null checks turn
 * values into FilterResult. ArrayUnionTransform appends only elements that are absent.
 * SnapshotVersion orders by seconds, then nanos. ContextFoldFunction is selected by an int kind:
 * kinds 0 and 1 are ascending and descending Value comparators, and other kinds act as folds over
 * a CoroutineContext.
 */
package firestore

import com.google.firestore.v1.ArrayValue
import com.google.firestore.v1.MapValue
import com.google.firestore.v1.Value
import com.google.protobuf.NullValue
import com.google.protobuf.Timestamp
import firestore.core.EvaluationInput
import firestore.core.SnapshotVersion
import firestore.query.ContextFoldFunction
import firestore.query.FilterOperand
import firestore.query.FilterResult
import firestore.query.MatchedResult
import firestore.query.NullCheckFunction
import firestore.query.UnmatchedResult
import firestore.transform.ArrayUnionTransform
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asContextElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class FirestoreTest {
    /**
     * These helpers build one protobuf Value of each kind used below.
     */
    private fun int(v: Long) = Value.newBuilder().setIntegerValue(v).build()
    private fun dbl(v: Double) = Value.newBuilder().setDoubleValue(v).build()
    private fun str(v: String) = Value.newBuilder().setStringValue(v).build()
    private val nul = Value.newBuilder().setNullValue(NullValue.NULL_VALUE).build()
    private fun arr(vararg v: Value) = Value.newBuilder().setArrayValue(ArrayValue.newBuilder().addAllValues(v.toList())).build()
    private fun map(vararg kv: Pair<String, Value>) = Value.newBuilder().setMapValue(MapValue.newBuilder().putAllFields(kv.toMap())).build()
    private fun version(s: Long, n: Int) = SnapshotVersion(Timestamp.newBuilder().setSeconds(s).setNanos(n).build())

    @Test
    fun nullChecksGiveFilterResults() {
        val input = object : EvaluationInput {}
        // Wraps a function returning a fixed result. Per the asserts, kind 1 matches a null value
        // and kind 0 matches a non-null one.
        fun check(kind: Int, result: FilterResult) = NullCheckFunction(kind) { _: Any? -> result }.invoke(input)
        assertSame(FilterResult.MATCH, check(1, FilterOperand(nul)))
        assertSame(FilterResult.NO_MATCH, check(1, FilterOperand(int(0))))
        assertSame(FilterResult.NO_MATCH, check(0, FilterOperand(nul)))
        // An empty string is still a non-null value, so kind 0 matches it.
        assertSame(FilterResult.MATCH, check(0, FilterOperand(str(""))))
        assertTrue(FilterResult.MATCH.value.booleanValue && !FilterResult.NO_MATCH.value.booleanValue)
        // No value: MatchedResult for either kind, whichever value-less result came.
        assertSame(MatchedResult.INSTANCE, check(0, UnmatchedResult.INSTANCE))
        assertSame(MatchedResult.INSTANCE, check(1, MatchedResult.INSTANCE))
    }

    @Test
    fun arrayUnionAppendsOnlyAbsentElements() {
        val union = ArrayUnionTransform(listOf(str("a"), int(2), int(2), dbl(1.0)))
        // The existing [1, "a"] already holds "a". The value 2 is appended once despite appearing
        // twice, and 1.0 is skipped because it counts as equal to the integer 1.
        assertEquals(arr(int(1), str("a"), int(2)), union.apply(arr(int(1), str("a"))))
        // A previous value that is no array, or none, counts as empty.
        assertEquals(arr(str("a"), int(2), dbl(1.0)), union.apply(str("x")))
        assertEquals(arr(str("a"), int(2), dbl(1.0)), union.apply(null))
    }

    @Test
    fun snapshotVersionsOrderBySecondsThenNanos() {
        // sorted() uses SnapshotVersion's own natural order.
        val sorted = listOf(version(2, 0), version(1, 999), SnapshotVersion.MIN, version(1, 5)).sorted()
        assertEquals(listOf(SnapshotVersion.MIN, version(1, 5), version(1, 999), version(2, 0)), sorted)
        assertEquals(version(1, 5), version(1, 5))
        assertEquals(version(1, 5).hashCode(), version(1, 5).hashCode())
        assertTrue(SnapshotVersion.MIN < version(0, 1))
    }

    @Test
    fun comparatorsOrderByKindThenValue() {
        // Kind 0 compares ascending and kind 1 descending, each returning a sign of -1, 0 or 1.
        val asc = ContextFoldFunction(0)
        val desc = ContextFoldFunction(1)
        val mixed = listOf(arr(), str("b"), int(2), nul, dbl(Double.NaN), dbl(1.5), Value.newBuilder().setBooleanValue(true).build(), map())
        val ascending = mixed.sortedWith { a, b -> asc.invoke(a, b) as Int }
        // Type order first: null, boolean, numbers with NaN lowest, string, array, map.
        assertEquals(listOf(nul, mixed[6], dbl(Double.NaN), dbl(1.5), int(2), str("b"), arr(), map()), ascending)
        assertEquals(ascending.reversed(), mixed.sortedWith { a, b -> desc.invoke(a, b) as Int })
        // Integers and doubles by value, exactly; NaN equals NaN; strings by UTF-8 bytes.
        assertEquals(0, asc.invoke(int(1), dbl(1.0)))
        assertEquals(0, asc.invoke(dbl(Double.NaN), dbl(Double.NaN)))
        // The double equals 2^63. The long 2^63 - 1 would round to that same double, so the
        // expected -1 shows the comparison is exact rather than a conversion to double.
        assertEquals(-1, asc.invoke(int(Long.MAX_VALUE - 1), dbl(9.223372036854775807E18)))
        // In UTF-8, U+FFFF starts with byte EF and the emoji starts with F0, so it sorts first.
        // Comparing UTF-16 units would give the opposite order.
        assertEquals(-1, asc.invoke(str("\uFFFF"), str("\uD83D\uDE00")))
        // Arrays element by element, then by size; maps whatever their field order.
        assertEquals(-1, asc.invoke(arr(int(1)), arr(int(1), int(0))))
        // The first elements, 2 against 1, decide the result before size is considered.
        assertEquals(1, asc.invoke(arr(int(2)), arr(int(1), int(5))))
        // 1 and 1.0 compare equal, and the differing field order has no effect.
        assertEquals(0, asc.invoke(map("a" to int(1), "b" to nul), map("b" to nul, "a" to dbl(1.0))))
        assertEquals(-1, asc.invoke(map("a" to int(1)), map("a" to int(2))))
    }

    @Test
    fun contextFolds() {
        val local = ThreadLocal<String>()
        val element = local.asContextElement("v")
        val context = CoroutineName("x") + Dispatchers.Unconfined + element
        // Kind 2 builds the comma-separated body of the context's toString.
        assertEquals(context.toString(), "[" + context.fold("", ContextFoldFunction(2)) + "]")
        // Kinds 3, 5 and 6 combine like plus. Folding onto an empty context gives the same context
        // back, and the context's own CoroutineName replaces "old".
        for (kind in listOf(3, 5, 6)) {
            assertEquals(context, context.fold(EmptyCoroutineContext, ContextFoldFunction(kind)))
            val replaced = context.fold(CoroutineName("old") as CoroutineContext, ContextFoldFunction(kind)) as CoroutineContext
            assertEquals("x", replaced[CoroutineName]!!.name)
        }
        // Kind 7 counts elements: name, dispatcher and the thread-local element make 3.
        assertEquals(3, context.fold(0, ContextFoldFunction(7)))
        // Thread-context elements: one is handed back itself, two are counted, and 9 finds the first.
        assertSame(element, context.fold(0, ContextFoldFunction(8)))
        assertEquals(2, (context + ThreadLocal<Int>().asContextElement(1)).fold(0, ContextFoldFunction(8)))
        assertSame(element, (context + ThreadLocal<Int>().asContextElement(1)).fold(null, ContextFoldFunction(9)))
        assertEquals(true, context.fold(true, ContextFoldFunction(4)))
    }
}
