/*
 * Packs several one-argument callbacks into one Function1, chosen by mode, that casts target and
 * argument to what that mode needs and returns Unit, null or a computed value. The modes reset a
 * repository, set live data, read a runner's last result, build a Firestore order-by value,
 * describe an enum entry, write a session into preferences, render a type projection or recover
 * from corrupted session data.
 */
package sessions.support

import app.descriptors.EnumDescriptor
import app.livedata.CombinedLiveData
import app.query.OrderByClause
import app.runner.RunnerState
import app.state.SessionStore
import app.state.StoreSnapshot
import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.MutablePreferences
import app.store.UserDataReader
import android.util.Log
import com.google.firestore.v1.MapValue
import com.google.firestore.v1.Value
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import sessions.keys.SessionKeys

internal class DispatchFunction(
  private val target: Any,
  private val mode: Int,
) : Function1<Any?, Any?> {

  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(p1: Any?): Any? {
    return when (mode) {
      MODE_REPOSITORY_RESET -> {
        val repository = target as SessionRepository
        val throwable = p1 as Throwable
        // The throwable is only cast, and reset always receives null.
        repository.reset(null)
        Unit
      }
      MODE_LIVE_DATA_SET -> {
        val liveData = target as CombinedLiveData
        val v = p1
        liveData.setValue(v)
        Unit
      }
      MODE_LIFECYCLE_READ -> {
        val runnerState = target as RunnerState
        val v1 = p1 as Void?
        runnerState.lastResult
      }
      MODE_RAW_VALUE -> {
        val reader = target as UserDataReader
        val orderBy = p1 as OrderByClause
        // The result is a map value with two fields: the direction's value and the expression
        // converted with the reader.
        Value.newBuilder()
          .setMapValue(
            MapValue.newBuilder()
              .putFields("direction", orderBy.direction.value)
              .putFields("expression", orderBy.expression.toProto(reader)),
          ).build() as Value
      }
      MODE_ENUM_STATE -> {
        val descriptor = target as EnumDescriptor
        val ordinal = p1 as Int
        "${descriptor.names[ordinal]}: ${descriptor.describe(ordinal).label}"
      }
      MODE_UPDATE_PREFS -> {
        val session = target as String
        val mutable = p1 as MutablePreferences
        // The session is written under SessionKeys.KEY and then again through writeKey, and the
        // mode returns null.
        mutable[SessionKeys.KEY] = session
        SessionKeys.writeKey(mutable, session)
        null
      }
      MODE_TYPE_BUILDER -> {
        val bldr = target as TypeReference
        val projection = p1 as KTypeProjection
        // A star projection is "*"; otherwise the type's text, after "in " or "out " for a
        // variance.
        val text = projection.type.toString().removeSuffix(" (Kotlin reflection is not available)")
        when (projection.variance) {
          null -> "*"
          KVariance.INVARIANT -> text
          KVariance.IN -> "in $text"
          KVariance.OUT -> "out $text"
        }
      }
      else -> {
        val store = target as SessionStore
        val corruption = p1 as CorruptionException
        Log.w("FirebaseSessions", "CorruptionException in session data DataStore", corruption)
        StoreSnapshot(store.defaults.produce(null), null, null)
      }
    }
  }

  companion object {
    const val MODE_REPOSITORY_RESET = 0
    const val MODE_ENUM_STATE = 1
    const val MODE_LIVE_DATA_SET = 2
    const val MODE_LIFECYCLE_READ = 3
    const val MODE_RAW_VALUE = 4
    const val MODE_UPDATE_PREFS = 5
    const val MODE_TYPE_BUILDER = 6
    const val MODE_STORE_DEFAULT = 7
  }
}
