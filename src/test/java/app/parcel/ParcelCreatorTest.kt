/*
 * Exercises ParcelCreator, which uses an integer type index to choose the class that
 * createFromParcel builds and newArray allocates. Each value is written by hand in the field order
 * the reader expects, read back through the read helper, and checked both for its fields and for
 * every written byte having been consumed. Types 22 to 29 are safe-parcelables whose fields are
 * tagged by id inside a sized header, so their field order is free but the header size is
 * enforced.
 */
package app.parcel

import android.app.Application
import android.content.Intent
import android.content.IntentSender
import android.media.MediaDescription
import android.media.session.MediaSession
import android.os.Binder
import android.os.Parcel
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.os.d_2
import androidx.activity.result.ActivityResult
import androidx.fragment.app.b_2
import androidx.fragment.app.c_2
import androidx.fragment.app.d0_2
import androidx.fragment.app.k0
import androidx.fragment.app.n0_2
import androidx.recyclerview.widget.q0_2
import androidx.recyclerview.widget.r0_2
import androidx.recyclerview.widget.y_2
import androidx.swiperefreshlayout.widget.k_2
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.android.gms.internal.firebase_auth_api.zzaje
import media.MediaRouteInfo
import media.RatingItem
import media.ResultItem
import media.SessionInfo
import media.Subscription
import media.TokenHolder
import media.ValueItem
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import result.SenderRequest
import state.FlagHolder
import v4.Account
import v4.Contact
import v4.Credentials
import v4.Email
import v4.Pair
import v4.Phone
import v4.Token
import v4.Triple

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ParcelCreatorTest {

    /** Writes a parcel, reads it back with ParcelCreator(type) and checks all of it was read. */
    private fun read(type: Int, write: Parcel.() -> Unit): Any? {
        val parcel = Parcel.obtain()
        try {
            parcel.write()
            // Writing leaves the position at the end, so it must be rewound before the creator
            // reads.
            parcel.setDataPosition(0)
            val value = ParcelCreator(type).createFromParcel(parcel)
            // A position equal to the data size proves the reader consumed exactly what was
            // written; a reader that skipped a trailing field would leave bytes behind and fail
            // here.
            assertEquals("bytes left after type $type", parcel.dataSize(), parcel.dataPosition())
            return value
        } finally {
            // Recycling in finally returns the parcel to the pool even when an assertion throws.
            parcel.recycle()
        }
    }

    /** A safe-parcelable object: its fields tagged by id, inside a sized header. */
    private fun Parcel.safe(fields: Parcel.() -> Unit) {
        // beginObjectHeader reserves a size slot that finishObjectHeader fills in from the bytes
        // written since, so every field must be written between the two calls.
        val header = SafeParcelWriter.beginObjectHeader(this)
        fields()
        SafeParcelWriter.finishObjectHeader(this, header)
    }

    private fun Parcel.str(id: Int, value: String) = SafeParcelWriter.writeString(this, id, value, false)

    @Test
    fun readsTheAndroidxStates() {
        // The reader expects a parcelable slot before the mode int, written here as null.
        val mode = read(0) { writeParcelable(null, 0); writeInt(3) } as ModeSavedState
        assertEquals(3, mode.mode)
        val binder = Binder()
        assertSame(binder, (read(1) { writeStrongBinder(binder) } as d_2).receiver)
        val record = read(2) { b_2("rec", intArrayOf(1, 2)).writeToParcel(this, 0) } as b_2
        assertEquals("rec", record.name)
        assertArrayEquals(intArrayOf(1, 2), record.ops)
        assertEquals(listOf("f1"), (read(3) { writeStringList(listOf("f1")) } as c_2).fragments)
        val launched = read(4) { writeString("f2"); writeInt(42) } as d0_2
        assertEquals("f2" to 42, launched.a to launched.b)

        // Type 5 reads eight values in this fixed order; the first string list is written but not
        // checked below.
        val manager = read(5) {
            writeStringList(listOf("a1"))
            writeStringList(listOf("b1", "b2"))
            writeTypedArray(arrayOf(b_2("r0", intArrayOf())), 0)
            writeInt(7)
            writeString("primary")
            writeStringList(listOf("key"))
            writeTypedList(listOf(c_2(listOf("g1"))))
            writeTypedList(listOf(launched))
        } as k0
        assertEquals(listOf("b1", "b2"), manager.b)
        assertEquals("r0", manager.c.single().name)
        assertEquals(7 to "primary", manager.d to manager.e)
        assertEquals(listOf("key"), manager.f)
        assertEquals(listOf("g1"), manager.g.single().fragments)
        assertEquals(42, manager.h.single().b)

        val fragment = read(6) { writeString("com.example.F"); writeString("w1") } as n0_2
        assertEquals("w1", fragment.who)
        // The third int becomes the boolean, and 1 reads as true.
        val linear = read(7) { writeInt(4); writeInt(-20); writeInt(1) } as y_2
        assertEquals(Triple(4, -20, true), Triple(linear.a, linear.b, linear.c))
        val item = q0_2().apply { a = 9; b = 1; d = true; c = intArrayOf(5, 6) }
        val span = read(8) { item.writeToParcel(this, 0) } as q0_2
        assertArrayEquals(intArrayOf(5, 6), span.c)
        assertTrue(span.d)
        // Each array follows its own count int, and writeIntArray adds its own length as well, so
        // 2 is written twice before 11 and 12; the three ints after the arrays become the flags
        // true, false, true.
        val grid = read(9) {
            writeInt(2); writeInt(30)
            writeInt(2); writeIntArray(intArrayOf(11, 12))
            writeInt(1); writeIntArray(intArrayOf(13))
            writeInt(1); writeInt(0); writeInt(1)
            writeList(listOf(item))
        } as r0_2
        assertArrayEquals(intArrayOf(11, 12), grid.d)
        assertArrayEquals(intArrayOf(13), grid.f)
        assertEquals(listOf(true, false, true), listOf(grid.h, grid.i, grid.j))
        assertArrayEquals(intArrayOf(5, 6), (grid.g.single() as q0_2).c)
        assertTrue((read(10) { writeByte(1) } as k_2).refreshing)
    }

    @Test
    fun readsTheActivityAndMediaValues() {
        val app = RuntimeEnvironment.getApplication()
        // The int 1 before the Intent marks it as present; a 0 there means no Intent follows, as
        // the optional-values test checks.
        val result = read(11) { writeInt(-1); writeInt(1); Intent("done").writeToParcel(this, 0) }
        assertEquals(-1, (result as ActivityResult).resultCode)
        assertEquals("done", result.data!!.action)
        val sender = IntentSender(Binder())
        val request = read(12) {
            writeParcelable(sender, 0); writeParcelable(Intent("fill"), 0); writeInt(3); writeInt(1)
        } as SenderRequest
        assertEquals(sender, request.intentSender)
        assertEquals("fill", request.fillInIntent.action)
        assertEquals(3 to 1, request.flagsMask to request.flagsValues)
        assertTrue((read(13) { writeParcelable(null, 0); writeByte(1) } as FlagHolder).mValue)

        val queued = read(14) { writeString("m1"); writeLong(8) } as ValueItem
        assertEquals("m1" to 8L, queued.mediaId to queued.queueId)
        // A framework MediaDescription parcel is read into the compat class, so the creator must
        // accept the platform's own layout.
        val description = read(15) {
            MediaDescription.Builder().setMediaId("m2").setTitle("Song").build().writeToParcel(this, 0)
        } as MediaDescriptionCompat
        assertEquals("m2", description.mediaId)
        assertEquals("Song", description.title.toString())
        val route = read(16) { writeInt(2); writeInt(15); writeInt(9) } as MediaRouteInfo
        assertEquals(listOf(2, 15, 9), listOf(route.volumeType, route.maxVolume, route.currentVolume))
        val state = read(17) { writeInt(3); writeLong(1500) } as SessionInfo
        assertEquals(3 to 1500L, state.state to state.position)
        val token = MediaSession(app, "test").sessionToken
        val holder = read(18) { writeParcelable(token, 0) } as TokenHolder
        assertNotNull(holder.token)
        // Only the token is read back; the session field stays null.
        assertNull(holder.session)
        val binder = Binder()
        assertSame(binder, (read(19) { writeStrongBinder(binder) } as ResultItem).receiver)
        val action = read(20) { writeString("like"); writeString("Like") } as Subscription
        assertEquals("like" to "Like", action.action to action.name)
        val rating = read(21) { writeInt(4); writeFloat(3.5f) } as RatingItem
        assertEquals(4 to 3.5f, rating.style to rating.value)
    }

    @Test
    fun readsTheSafeParcelablesByFieldId() {
        assertEquals("t", (read(22) { safe { str(1, "t") } } as Token).first)
        // Field 2 is written before field 1, yet each lands in its own property, because
        // safe-parcelable readers match on id rather than on position.
        val pair = read(23) { safe { str(2, "b"); str(1, "a") } } as Pair
        assertEquals("a" to "b", pair.first to pair.second)
        val triple = read(24) { safe { str(1, "a"); str(2, "b"); str(3, "c") } } as Triple
        assertEquals("c", triple.third)
        val account = read(25) {
            safe {
                // Id 3 is not written: the Account fields use ids 1, 2, 4, 5 and 6, with the
                // boolean at id 5 read into fourth.
                str(1, "uid"); str(2, "name"); str(4, "photo")
                SafeParcelWriter.writeBoolean(this, 5, true); str(6, "provider")
            }
        } as Account
        assertEquals(listOf("uid", "name", "photo", "provider"),
            listOf(account.first, account.second, account.third, account.fifth))
        assertTrue(account.fourth)
        val phone = read(26) {
            safe { str(1, "id"); str(2, "Phone"); SafeParcelWriter.writeLong(this, 3, 99L); str(4, "+1") }
        } as Phone
        assertEquals(99L to "+1", phone.third to phone.fourth)
        assertEquals("e@x", (read(27) { safe { str(1, "e@x") } } as Email).first)
        val credentials = read(28) {
            safe {
                str(1, "id"); SafeParcelWriter.writeLong(this, 3, 5L)
                SafeParcelWriter.writeParcelable(this, 4, zzaje("secret"), 0, false)
            }
        } as Credentials
        assertEquals("secret", credentials.fourth.value)
        // With only ids 1, 3 and 4 written, second is expected to stay null.
        assertNull(credentials.second)
        val contact = read(29) { safe { str(1, "x"); str(2, "y") } } as Contact
        assertEquals("x" to "y", contact.first to contact.second)
    }

    @Test
    fun newArrayMakesArraysOfEachTypesClass() {
        // The list position is the type index, so entry i must match the class that
        // ParcelCreator(i) creates.
        val expected = listOf(
            ModeSavedState::class, d_2::class, b_2::class, c_2::class, d0_2::class, k0::class,
            n0_2::class, y_2::class, q0_2::class, r0_2::class, k_2::class, ActivityResult::class,
            SenderRequest::class, FlagHolder::class, ValueItem::class,
            MediaDescriptionCompat::class, MediaRouteInfo::class, SessionInfo::class,
            TokenHolder::class, ResultItem::class, Subscription::class, RatingItem::class,
            Token::class, Pair::class, Triple::class, Account::class, Phone::class, Email::class,
            Credentials::class, Contact::class,
        )
        expected.forEachIndexed { type, kind ->
            val array = ParcelCreator(type).newArray(3)
            assertEquals("type $type", kind.java, array.javaClass.componentType)
            assertEquals(3, array.size)
        }
        // An index outside 0 to 29, here -1, falls through to a Contact array, the same class as
        // index 29.
        assertEquals(Contact::class.java, ParcelCreator(-1).newArray(0).javaClass.componentType)
    }

    @Test
    fun countedArraysAreReadOnlyForPositiveCounts() {
        // The third int is the count; with 0 no array is read, so c stays null and the fourth int,
        // 0, gives d false.
        val span = read(8) { writeInt(1); writeInt(2); writeInt(0); writeInt(0) } as q0_2
        assertNull(span.c)
        assertFalse(span.d)
        val grid = read(9) {
            writeInt(0); writeInt(0)
            writeInt(0)
            // A negative count, -1, is kept as e but also reads no array, so f stays null just as
            // d does for a count of 0.
            writeInt(-1)
            writeInt(0); writeInt(0); writeInt(0)
            writeList(listOf<Any>())
        } as r0_2
        assertEquals(0 to -1, grid.c to grid.e)
        assertNull(grid.d)
        assertNull(grid.f)
        assertTrue(grid.g.isEmpty())
    }

    @Test
    fun flagsReadAsTrueByTheirOwnRules() {
        // The third int, 2, gives false here, while the byte 2 for FlagHolder below reads as true,
        // so the two types use different truth rules.
        val linear = read(7) { writeInt(0); writeInt(0); writeInt(2) } as y_2
        assertFalse("only an int of 1 is true", linear.c)
        assertTrue((read(13) { writeParcelable(null, 0); writeByte(2) } as FlagHolder).mValue)
    }

    @Test
    fun optionalAndRequiredValuesOfTheActivityAndSessionTypes() {
        val noIntent = read(11) { writeInt(0); writeInt(0) } as ActivityResult
        assertNull(noIntent.data)
        val noFill = read(12) {
            writeParcelable(IntentSender(Binder()), 0)
            writeParcelable(null, 0); writeInt(0); writeInt(0)
        } as SenderRequest
        assertNull(noFill.fillInIntent)
        // The intent sender is required: a null one makes the creator throw NullPointerException,
        // unlike the null fill-in Intent above.
        assertThrows(NullPointerException::class.java) {
            read(12) { writeParcelable(null, 0); writeParcelable(null, 0); writeInt(0); writeInt(0) }
        }
        // The session token is required in the same way.
        assertThrows(NullPointerException::class.java) { read(18) { writeParcelable(null, 0) } }
    }

    @Test
    fun safeParcelablesSkipUnknownIdsAndRejectAnOverrun() {
        // The unknown id 9 is skipped, the second id 1 overwrites the first, and the missing id 2
        // leaves second null.
        val pair = read(23) { safe { str(9, "new"); str(1, "old"); str(1, "a") } } as Pair
        assertEquals("a", pair.first)
        assertNull(pair.second)
        // Account skips id 3, so its string does not shift the photo read from id 4.
        val account = read(25) { safe { str(3, "unread"); str(4, "photo") } } as Account
        assertEquals("photo", account.third)

        val parcel = Parcel.obtain()
        try {
            parcel.safe { str(1, "longer than its header says") }
            // Offset 4 is the size slot after the header's first int; rewriting it as 8 declares
            // less content than the string field inside needs, so reading must fail with
            // ParseException rather than run past the declared end.
            parcel.setDataPosition(4)
            parcel.writeInt(8)
            parcel.setDataPosition(0)
            assertThrows(SafeParcelReader.ParseException::class.java) {
                ParcelCreator(27).createFromParcel(parcel)
            }
        } finally {
            parcel.recycle()
        }
    }
}
