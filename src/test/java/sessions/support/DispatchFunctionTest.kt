/*
 * Exercises one dispatch function whose integer argument picks among eight unrelated actions, each
 * bound to a different target. Each block builds a target, calls the function with a mode from 0
 * to 7, and checks either the result or the change in the target. Together the blocks pin down the
 * mode-to-action mapping case by case. Robolectric supplies the Android runtime that live data
 * observation needs.
 */
package sessions.support

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.core.mutablePreferencesOf
import app.descriptors.EnumDescriptor
import app.livedata.CombinedLiveData
import app.query.Direction
import app.query.Field
import app.query.OrderByClause
import app.runner.RunnerState
import app.state.SessionStore
import app.state.StoreSnapshot
import app.store.UserDataReader
import com.google.firestore.v1.Value
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.reflect.typeOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DispatchFunctionTest {
    @Test
    fun eachModePlaysItsRole() {
        val repository = SessionRepository("old")
        // Mode 0 takes an exception and clears the repository's current value.
        DispatchFunction(repository, 0)(IllegalStateException())
        assertNull(repository.current)

        val descriptor = EnumDescriptor("Mode", listOf("A", "B"), listOf(EnumDescriptor("m.A"), EnumDescriptor("m.B")))
        // Mode 1 looks up index 1 and joins the name with its descriptor's name, giving "B" and
        // "m.B".
        assertEquals("B: m.B", DispatchFunction(descriptor, 1)(1))

        val live = CombinedLiveData("none")
        val seen = ArrayList<Any?>()
        live.observeForever { seen += it }
        // Mode 2 posts the value to the live data, and the observer has recorded it by the time of
        // the assertion.
        DispatchFunction(live, 2)("v")
        assertEquals(listOf("v"), seen)

        // Mode 3 ignores its argument and returns the runner's last result.
        assertEquals(7, DispatchFunction(RunnerState().apply { lastResult = 7 }, 3)(null))

        // Mode 4 turns an order-by clause into a map value, with the direction in lower case and
        // the field path stored as a field reference.
        val fields = (DispatchFunction(UserDataReader(), 4)(OrderByClause(Field("a.b"), Direction.DESCENDING)) as Value).mapValue.fieldsMap
        assertEquals("descending", fields["direction"]!!.stringValue)
        assertEquals("a.b", fields["expression"]!!.fieldReferenceValue)

        val preferences = mutablePreferencesOf()
        // Mode 5 writes the bound string into the preferences under the session key and returns
        // null.
        assertNull(DispatchFunction("s1", 5)(preferences))
        assertEquals("s1", preferences[sessions.keys.SessionKeys.KEY])

        val reference = typeOf<List<String>>() as TypeReference
        // Mode 6 renders a type projection: a covariant projection gives "out" plus the Java class
        // name, and a star projection gives "*".
        assertEquals("out java.lang.String", DispatchFunction(reference, 6)(KTypeProjection.covariant(typeOf<String>())))
        assertEquals("*", DispatchFunction(reference, 6)(KTypeProjection.STAR))

        // Mode 7 recovers from corruption with a fresh snapshot that has a 32-character id and no
        // timestamp or attributes.
        val snapshot = DispatchFunction(SessionStore(), 7)(CorruptionException("bad")) as StoreSnapshot
        assertEquals(32, snapshot.details.id.length)
        assertNull(snapshot.updatedAtMillis)
        assertNull(snapshot.attributes)
    }
}
