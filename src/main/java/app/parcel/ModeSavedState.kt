package app.parcel

import android.os.Parcel
import android.os.Parcelable
import android.view.AbsSavedState

/**
 * Saved state of a view: its parent's state, then a mode. [ParcelCreator] type 0 reads it.
 */
class ModeSavedState(parcel: Parcel) : AbsSavedState(parcel) {

    @JvmField
    var mode = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(mode)
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR = ParcelCreator(0) as Parcelable.Creator<ModeSavedState>
    }
}
