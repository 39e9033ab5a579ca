/*
 * Runs a collect lambda as a coroutine body and checks that it drains a flow into a consumer in
 * order. It checks that collection continues after a suspension and that a failure after a
 * suspension reaches the caller.
 */
package sessions.datastore

import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DataStoreCollectLambdaTest {
  /**
   * The lambda is cast to a coroutine block so that runBlocking runs it as its body, which means
   * collection is finished when collect returns.
   */
  @Suppress("UNCHECKED_CAST")
  private fun collect(source: kotlinx.coroutines.flow.Flow<Any?>, seen: MutableList<Any?>) = runBlocking(
    block = DataStoreCollectLambda(source, Consumer { seen += it }, null) as suspend CoroutineScope.() -> Unit,
  )

  @Test
  fun collectsTheFlowIntoTheConsumer() {
    val seen = ArrayList<Any?>()

    collect(flowOf(1, 2, 3), seen)

    assertEquals(listOf<Any?>(1, 2, 3), seen)
  }

  @Test
  fun resumesAfterASuspendedCollectAndRethrowsItsFailure() {
    val seen = ArrayList<Any?>()
    // yield suspends in the middle of collection, and the arrival of "b" shows the lambda resumes
    // where it stopped.
    collect(flow { emit("a"); yield(); emit("b") }, seen)
    assertEquals(listOf<Any?>("a", "b"), seen)

    val failing = flow<Any?> { emit("x"); yield(); throw IllegalArgumentException("bad") }
    // The exception thrown after a suspension reaches the caller of runBlocking with its original
    // type.
    assertThrows(IllegalArgumentException::class.java) { collect(failing, ArrayList()) }
  }
}
