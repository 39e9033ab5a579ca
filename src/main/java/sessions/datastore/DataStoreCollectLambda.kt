/*
 * A suspend lambda, written out as its state machine, that collects source and passes every value
 * to collector through a DataStoreAdapter in event-bus mode. invoke creates a fresh instance and
 * starts it. invokeSuspend then runs the collect and, if the collect suspends, is resumed later at
 * the next label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package sessions.datastore

import java.util.function.Consumer
import app.flow.ValueCollector
import app.flow.ValueFlow
import app.scope.CoroutineScopeType
import kotlin.Unit
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

internal class DataStoreCollectLambda(
  private val source: ValueFlow,
  private val collector: Consumer<Any?>,
  completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

  /**
   * This is 0 before the collect starts and 1 once it has started; any other value is rejected.
   */
  private var label = 0

  override fun invokeSuspend(result: Result<Any?>): Any? {
    when (label) {
      0 -> {
        result.getOrThrow()
        label = 1
        // Calls the suspending collect with this lambda as its continuation.
        @Suppress("UNCHECKED_CAST")
        val collect = ValueFlow::collect as (ValueFlow, ValueCollector, Continuation<Any?>) -> Any?
        if (collect(source, DataStoreAdapter(collector, DataStoreAdapter.MODE_EVENT_BUS), this) === COROUTINE_SUSPENDED) {
          // Returning the marker tells the caller to wait, and the later resume arrives with label
          // 1.
          return COROUTINE_SUSPENDED
        }
      }
      // On resume, a failed collect rethrows here, and a successful one finishes with Unit.
      1 -> result.getOrThrow()
      else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
    }
    return Unit
  }

  @Suppress("UNCHECKED_CAST")
  override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
    return DataStoreCollectLambda(source, collector, completion as Continuation<Any?>)
  }

  @Suppress("UNCHECKED_CAST")
  override fun invoke(scope: Any?, completion: Any?): Any? {
    // The scope is only cast, never used, and each call runs on its own copy made by create.
    return (create(scope as CoroutineScopeType, completion as Continuation<*>) as DataStoreCollectLambda).invokeSuspend(Result.success(Unit))
  }
}
