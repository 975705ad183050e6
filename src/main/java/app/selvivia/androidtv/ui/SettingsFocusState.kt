/*
 * Keeps a settings screen's focus, the selected category index and an optional detail pane key, as
 * a Parcelable with hand-written equality, hashing and toString. Parcel writes and reads go int
 * first, then the nullable string.
 */
package app.selvivia.androidtv.ui

import android.os.Parcel
import android.os.Parcelable

class SettingsFocusState(
    val detailPaneKey: String?,
    val categoryIndex: Int,
) : Parcelable {

    /**
     * The default starts at category 0 with a null detail pane key.
     */
    constructor() : this(detailPaneKey = null, categoryIndex = 0)

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingsFocusState) return false
        return categoryIndex == other.categoryIndex && detailPaneKey == other.detailPaneKey
    }

    /**
     * For example, (null key, index 2) hashes to 2 * 31 = 62.
     */
    override fun hashCode(): Int = categoryIndex.hashCode() * 31 + (detailPaneKey?.hashCode() ?: 0)

    override fun toString(): String =
        "SettingsFocusState(categoryIndex=$categoryIndex, detailPaneKey=$detailPaneKey)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(categoryIndex)
        dest.writeString(detailPaneKey)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SettingsFocusState> {
            // Named arguments keep the reads in parcel order even though the constructor lists
            // detailPaneKey first.
            override fun createFromParcel(source: Parcel): SettingsFocusState =
                SettingsFocusState(
                    categoryIndex = source.readInt(),
                    detailPaneKey = source.readString(),
                )

            override fun newArray(size: Int): Array<SettingsFocusState?> = arrayOfNulls(size)
        }
    }
}
