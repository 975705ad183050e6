/*
 * Holds the details screen's chip mode and its last-clicked cast person and similar title, made
 * Parcelable so FocusStateViewModel can keep it in SavedStateHandle; writeToParcel and CREATOR
 * must handle the fields in the same order.
 */
package app.selvivia.androidtv.ui

import android.os.Parcel
import android.os.Parcelable

// MARK: - Details Focus State (ViewModel persistence only)

data class DetailsFocusState(
    val chipMode: Int = 0,
    val lastClickedCastPersonId: Int? = null,
    val lastClickedSimilarTitleId: String? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DetailsFocusState> {
            // Reads in writeToParcel's order, reading the cast id only after a nonzero flag int,
            // so a null id round-trips as a single 0.
            override fun createFromParcel(parcel: Parcel) = DetailsFocusState(
                chipMode = parcel.readInt(),
                lastClickedCastPersonId = if (parcel.readInt() != 0) parcel.readInt() else null,
                lastClickedSimilarTitleId = parcel.readString()
            )
            override fun newArray(size: Int): Array<DetailsFocusState?> = arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(chipMode)
        // Presence flag, followed by the value only when present.
        if (lastClickedCastPersonId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(lastClickedCastPersonId)
        }
        dest.writeString(lastClickedSimilarTitleId)
    }
}
