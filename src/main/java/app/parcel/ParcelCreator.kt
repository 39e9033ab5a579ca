/*
 * Rebuilds many unrelated parcelable types through one Parcelable.Creator, and the integer `type`
 * fixed at construction picks which one. createFromParcel reads each type's fields in a fixed
 * sequence, so the writing side must emit them in exactly that order. Branches 22 to 28 and the
 * fallback read the SafeParcelable layout instead: a header gives the end offset, tagged fields
 * are dispatched by id, and unknown ids are skipped. newArray uses the same numbering to allocate
 * typed arrays. The instance holds no state except `type`, so one instance can serve any number of
 * reads.
 */
package app.parcel

import android.content.Intent
import android.content.IntentSender
import android.media.MediaDescription
import android.media.session.MediaSession
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.os.d_2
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
import com.google.android.gms.internal.firebase_auth_api.zzaje
import java.util.Objects
import android.support.v4.media.MediaDescriptionCompat
import media.MediaRouteInfo
import media.RatingItem
import media.ResultItem
import media.SessionInfo
import media.Subscription
import media.TokenHolder
import media.ValueItem
import androidx.activity.result.ActivityResult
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

/**
 * Shared [Parcelable.Creator]; [type] selects which parcelable class is read or allocated.
 */
class ParcelCreator(
    val type: Int
) : Parcelable.Creator<Any?> {

    /**
     * Reads are positional, so one missing or extra read shifts every later value. Any `type`
     * outside 0 to 28, negative values included, falls to the final branch and is read as a
     * Contact.
     */
    override fun createFromParcel(parcel: Parcel): Any? = when (type) {
        // The constructor consumes its own prefix of the parcel first, and the mode int is read
        // only after it, so this int must follow that prefix in the written data.
        0 -> ModeSavedState(parcel).apply {
            mode = parcel.readInt()
        }
        1 -> d_2(parcel)
        2 -> b_2(parcel)
        3 -> c_2(parcel)
        // Order is one string, then one int.
        4 -> d0_2().apply {
            a = parcel.readString()
            b = parcel.readInt()
        }
        5 -> k0().apply {
            e = null
            f = ArrayList()
            g = ArrayList()

            // Read order is two string lists, an array of b_2 built by its CREATOR, an int, a
            // string, a string list, then typed lists of c_2 and d0_2. The typed readers return
            // null when the stored length is negative.
            a = parcel.createStringArrayList()
            b = parcel.createStringArrayList()
            c = parcel.createTypedArray(b_2.CREATOR)
            d = parcel.readInt()
            e = parcel.readString()
            f = parcel.createStringArrayList()
            g = parcel.createTypedArrayList(c_2.CREATOR)
            h = parcel.createTypedArrayList(d0_2.CREATOR)
        }
        6 -> n0_2(parcel)
        7 -> y_2().apply {
            a = parcel.readInt()
            b = parcel.readInt()
            // Booleans are stored as ints, and only 1 counts as true, so a written 2 reads back as
            // false.
            c = parcel.readInt() == 1
        }
        8 -> q0_2().apply {
            a = parcel.readInt()
            b = parcel.readInt()
            d = parcel.readInt() == 1
            // readIntArray reads its own length prefix and throws unless it equals the array's
            // size. The data therefore carries the count twice, e.g. 3, 3, 7, 8, 9 for three
            // elements. A count of zero or less reads nothing further and leaves c as it was.
            val newsize = parcel.readInt()
            if (newsize > 0) {
                c = IntArray(newsize)
                parcel.readIntArray(c)
            }
        }
        9 -> r0_2().apply {
            a = parcel.readInt()
            b = parcel.readInt()
            // Unlike `c` in branch 8, the counts here are stored in c and e even when they are
            // zero. The array fields are filled only for positive counts.
            var newsize = parcel.readInt()
            c = newsize
            if (newsize > 0) {
                d = IntArray(newsize)
                parcel.readIntArray(d)
            }
            newsize = parcel.readInt()
            e = newsize
            if (newsize > 0) {
                f = IntArray(newsize)
                parcel.readIntArray(f)
            }
            h = parcel.readInt() == 1
            i = parcel.readInt() == 1
            j = parcel.readInt() == 1
            // Passing q0_2's class loader lets the list's parcelable elements, written with their
            // class names, be resolved.
            g = parcel.readArrayList(q0_2::class.java.classLoader)
        }
        10 -> k_2(parcel)
        // The first int is the result code. The second int is a presence marker: 0 means no Intent
        // follows, and any other value means an Intent is read inline through Intent.CREATOR, with
        // no class name written.
        11 -> ActivityResult(
            parcel.readInt(),
            when (parcel.readInt()) {
                0 -> null
                else -> Intent.CREATOR.createFromParcel(parcel)
            }
        )
        // The IntentSender is required, and `!!` throws if it was written as null. The Intent may
        // be null. Two ints follow.
        12 -> SenderRequest(
            parcel.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
            parcel.readParcelable<Intent>(Intent::class.java.classLoader),
            parcel.readInt(),
            parcel.readInt()
        )
        13 -> FlagHolder(parcel).apply {
            // Any nonzero byte is true.
            mValue = parcel.readByte() != 0.toByte()
        }
        14 -> ValueItem(parcel)

        // The platform MediaDescription is read first and then converted to the compat type.
        15 -> MediaDescriptionCompat.fromMediaDescription(
            MediaDescription.CREATOR.createFromParcel(parcel)
        )
        16 -> MediaRouteInfo(parcel)

        17 -> SessionInfo(parcel)
        // requireNonNull throws if the stored token is null. The second constructor argument is
        // always null here.
        18 -> TokenHolder(
            Objects.requireNonNull(
                parcel.readParcelable<MediaSession.Token>(
                    null
                )
            ),
            null
        )
        19 -> ResultItem(parcel)
        20 -> Subscription(parcel)
        // Order is one int, then one float.
        21 -> RatingItem(
            parcel.readInt(),
            parcel.readFloat()
        )
        22 -> {
            // validateObjectHeader returns the absolute offset where this object's payload ends.
            // For a payload of 40 bytes starting at 100, the loop runs until dataPosition reaches
            // 140.
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var mFirst: String? = null

            while (parcel.dataPosition() < end) {
                // Each header packs a field id with a size, so fields may appear in any order.
                val field = SafeParcelReader.readHeader(parcel)
                when (SafeParcelReader.getFieldId(field)) {
                    // Unrecognized ids are skipped by their encoded size, so data carrying extra
                    // fields still parses.
                    1 -> mFirst = SafeParcelReader.createString(parcel, field)
                    else -> SafeParcelReader.skipUnknownField(parcel, field)
                }
            }
            // Throws if the reads ended anywhere other than the computed end, which keeps the
            // parcel aligned for whatever follows.
            SafeParcelReader.ensureAtEnd(parcel, end)
            Token(mFirst)
        }
        23 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var mFirst: String? = null
            var mSecond: String? = null

            while (parcel.dataPosition() < end) {
                val field = SafeParcelReader.readHeader(parcel)
                when (SafeParcelReader.getFieldId(field)) {
                    1 -> mFirst = SafeParcelReader.createString(parcel, field)
                    // Any field that is absent stays null in the constructed object.
                    2 -> mSecond = SafeParcelReader.createString(parcel, field)
                    else -> SafeParcelReader.skipUnknownField(parcel, field)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            Pair(mFirst, mSecond)
        }
        24 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var mFirst: String? = null
            var mSecond: String? = null
            var mThird: String? = null

            while (parcel.dataPosition() < end) {
                val field = SafeParcelReader.readHeader(parcel)
                when (SafeParcelReader.getFieldId(field)) {
                    1 -> mFirst = SafeParcelReader.createString(parcel, field)
                    2 -> mSecond = SafeParcelReader.createString(parcel, field)
                    // Ids 1 to 3 map to the three constructor arguments in order.
                    3 -> mThird = SafeParcelReader.createString(parcel, field)
                    else -> SafeParcelReader.skipUnknownField(parcel, field)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            Triple(mFirst, mSecond, mThird)
        }
        25 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var mFirst: String? = null
            var mSecond: String? = null
            var mThird: String? = null
            // The ids are not contiguous: id 3 is not read here and falls to skipUnknownField. Ids
            // 4, 5 and 6 feed the third to fifth arguments, and the boolean defaults to false when
            // absent.
            var mFourth = false
            var mFifth: String? = null

            while (parcel.dataPosition() < end) {
                val field = SafeParcelReader.readHeader(parcel)
                when (SafeParcelReader.getFieldId(field)) {
                    1 -> mFirst = SafeParcelReader.createString(parcel, field)
                    2 -> mSecond = SafeParcelReader.createString(parcel, field)
                    4 -> mThird = SafeParcelReader.createString(parcel, field)
                    5 -> mFourth = SafeParcelReader.readBoolean(parcel, field)
                    6 -> mFifth = SafeParcelReader.createString(parcel, field)
                    else -> SafeParcelReader.skipUnknownField(parcel, field)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            Account(mFirst, mSecond, mThird, mFourth, mFifth)
        }
        26 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var mFirst: String? = null
            var mSecond: String? = null
            // The long defaults to 0 when id 3 is absent.
            var mThird = 0L
            var mFourth: String? = null

            while (parcel.dataPosition() < end) {
                val field = SafeParcelReader.readHeader(parcel)
                when (SafeParcelReader.getFieldId(field)) {
                    1 -> mFirst = SafeParcelReader.createString(parcel, field)
                    2 -> mSecond = SafeParcelReader.createString(parcel, field)
                    3 -> mThird = SafeParcelReader.readLong(parcel, field)
                    4 -> mFourth = SafeParcelReader.createString(parcel, field)
                    else -> SafeParcelReader.skipUnknownField(parcel, field)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            Phone(mFirst, mSecond, mThird, mFourth)
        }
        27 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var mFirst: String? = null

            while (parcel.dataPosition() < end) {
                val field = SafeParcelReader.readHeader(parcel)
                when (SafeParcelReader.getFieldId(field)) {
                    1 -> mFirst = SafeParcelReader.createString(parcel, field)
                    else -> SafeParcelReader.skipUnknownField(parcel, field)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The resulting Email is filled only from field 1, like Token in branch 22.
            Email(mFirst)
        }
        28 -> {
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var mFirst: String? = null
            var mSecond: String? = null
            var mThird = 0L
            var mFourth: zzaje? = null

            while (parcel.dataPosition() < end) {
                val field = SafeParcelReader.readHeader(parcel)
                when (SafeParcelReader.getFieldId(field)) {
                    1 -> mFirst = SafeParcelReader.createString(parcel, field)
                    2 -> mSecond = SafeParcelReader.createString(parcel, field)
                    3 -> mThird = SafeParcelReader.readLong(parcel, field)
                    // The nested object is its own SafeParcelable block, built by zzaje.CREATOR
                    // within the bounds of this field.
                    4 -> mFourth = SafeParcelReader.createParcelable(
                        parcel,
                        field,
                        zzaje.CREATOR
                    )
                    else -> SafeParcelReader.skipUnknownField(parcel, field)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            // The fourth argument stays null unless id 4 was present.
            Credentials(mFirst, mSecond, mThird, mFourth)
        }
        else -> {
            // This branch is reached for every unlisted type value and reads ids 1 and 2 as
            // strings.
            val end = SafeParcelReader.validateObjectHeader(parcel)
            var mFirst: String? = null
            var mSecond: String? = null

            while (parcel.dataPosition() < end) {
                val field = SafeParcelReader.readHeader(parcel)
                when (SafeParcelReader.getFieldId(field)) {
                    1 -> mFirst = SafeParcelReader.createString(parcel, field)
                    2 -> mSecond = SafeParcelReader.createString(parcel, field)
                    else -> SafeParcelReader.skipUnknownField(parcel, field)
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end)
            Contact(mFirst, mSecond)
        }
    }

    // Each branch allocates an array of the concrete element class, as Parcel's typed readers expect.
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> = when (type) {
        // The numbering must stay aligned with createFromParcel, and the fallback allocates
        // Contact arrays to match that branch. The final cast succeeds because JVM arrays are
        // covariant, but storing an element of another class would throw ArrayStoreException.
        0 -> arrayOfNulls<ModeSavedState>(size)
        1 -> arrayOfNulls<d_2>(size)
        2 -> arrayOfNulls<b_2>(size)
        3 -> arrayOfNulls<c_2>(size)
        4 -> arrayOfNulls<d0_2>(size)
        5 -> arrayOfNulls<k0>(size)
        6 -> arrayOfNulls<n0_2>(size)
        7 -> arrayOfNulls<y_2>(size)
        8 -> arrayOfNulls<q0_2>(size)
        9 -> arrayOfNulls<r0_2>(size)
        10 -> arrayOfNulls<k_2>(size)
        11 -> arrayOfNulls<ActivityResult>(size)
        12 -> arrayOfNulls<SenderRequest>(size)
        13 -> arrayOfNulls<FlagHolder>(size)
        14 -> arrayOfNulls<ValueItem>(size)
        15 -> arrayOfNulls<MediaDescriptionCompat>(size)
        16 -> arrayOfNulls<MediaRouteInfo>(size)
        17 -> arrayOfNulls<SessionInfo>(size)
        18 -> arrayOfNulls<TokenHolder>(size)
        19 -> arrayOfNulls<ResultItem>(size)
        20 -> arrayOfNulls<Subscription>(size)
        21 -> arrayOfNulls<RatingItem>(size)
        22 -> arrayOfNulls<Token>(size)
        23 -> arrayOfNulls<Pair>(size)
        24 -> arrayOfNulls<Triple>(size)
        25 -> arrayOfNulls<Account>(size)
        26 -> arrayOfNulls<Phone>(size)
        27 -> arrayOfNulls<Email>(size)
        28 -> arrayOfNulls<Credentials>(size)
        else -> arrayOfNulls<Contact>(size)

    } as Array<Any?>
}
