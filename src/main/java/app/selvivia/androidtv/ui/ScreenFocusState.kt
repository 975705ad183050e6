/*
 * Saves a screen's focus as a Parcelable: the active row index and two string-keyed maps. Each map
 * is written as its size followed by its key/value pairs. Each is read back in the same order into
 * an insertion-ordered map.
 */
package app.selvivia.androidtv.ui

import android.os.Parcel
import android.os.Parcelable

/**
 * Persistable focus: the active row plus a remembered poster index and item id per key.
 */
data class ScreenFocusState(
    val activeRowIndex: Int,
    val posterIndices: Map<String, Int>,
    val posterItemIds: Map<String, String>,
) : Parcelable {

    /**
     * The no-argument form starts at row 0 with both maps empty.
     */
    constructor() : this(0, emptyMap(), emptyMap())

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(activeRowIndex)
        dest.writeInt(posterIndices.size)
        // Each entry writes its key before its value, and createFromParcel reads them in that same
        // order.
        posterIndices.forEach { (k, v) -> dest.writeString(k); dest.writeInt(v) }
        dest.writeInt(posterItemIds.size)
        posterItemIds.forEach { (k, v) -> dest.writeString(k); dest.writeString(v) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScreenFocusState> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(source: Parcel): ScreenFocusState {
                val rowIdx = source.readInt()
                val posterCount = source.readInt()
                // The count just read bounds the loop, so exactly posterCount pairs are consumed
                // before the next count; a count of 0 gives an empty map.
                val posters = LinkedHashMap<String?, Int>(posterCount).apply {
                    repeat(posterCount) { put(source.readString(), source.readInt()) }
                }
                val itemIdCount = source.readInt()
                val itemIds = LinkedHashMap<String?, String?>(itemIdCount).apply {
                    repeat(itemIdCount) { put(source.readString(), source.readString()) }
                }
                return ScreenFocusState(rowIdx, posters as Map<String, Int>, itemIds as Map<String, String>)
            }

            override fun newArray(size: Int): Array<ScreenFocusState?> = arrayOfNulls(size)
        }
    }
}
