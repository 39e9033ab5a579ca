package sessions.support

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

internal object SegmentCreator : FunctionReferenceImpl(
  2,
  SemaphoreKt::class.java,
  "createSegment",
  "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;",
  1,
), Function2<Any?, Any?, Any?> {
  /**
   * Any Number index is widened to Long, and the new segment links to previous. Its third field
   * is always 0.
   */
  override fun invoke(p1: Any?, p2: Any?): Any? {
    val index = (p1 as Number).toLong()
    val previous = p2 as SemaphoreSegment
    return SemaphoreSegment(index, previous, 0)
  }
}
