/*
 * Holds a person screen's focus, a sort order string and a poster index, as a Parcelable value
 * with hand-written equality, hashing and copy. writeToParcel and CREATOR must agree on field
 * order: the int first, then the nullable string.
 */
package app.selvivia.androidtv.ui

import android.os.Parcel
import android.os.Parcelable

class PersonFocusState(
    val sortOrder: String?,
    val posterIndex: Int,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PersonFocusState) return false
        return posterIndex == other.posterIndex && sortOrder == other.sortOrder
    }

    /**
     * A null sortOrder adds 0, so (null, 3) hashes to 3 * 31 = 93.
     */
    override fun hashCode(): Int = posterIndex.hashCode() * 31 + (sortOrder?.hashCode() ?: 0)

    override fun toString(): String = "PersonFocusState(posterIndex=$posterIndex, sortOrder=$sortOrder)"

    fun copy(sortOrder: String? = this.sortOrder, posterIndex: Int = this.posterIndex) = PersonFocusState(sortOrder, posterIndex)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(posterIndex)
        dest.writeString(sortOrder)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PersonFocusState> {
            // Named arguments let the reads run in parcel order, posterIndex before sortOrder,
            // whatever the constructor's order.
            override fun createFromParcel(source: Parcel): PersonFocusState =
                PersonFocusState(
                    posterIndex = source.readInt(),
                    sortOrder = source.readString(),
                )

            override fun newArray(size: Int): Array<PersonFocusState?> = arrayOfNulls(size)
        }
    }
}
