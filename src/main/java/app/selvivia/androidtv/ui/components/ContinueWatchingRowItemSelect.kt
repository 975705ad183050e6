/*
 * Writes the item at a clicked index into the selected state. classId 0 expects LibraryItem
 * elements, and any other value expects UpcomingItem. An out-of-range index or a null element
 * leaves selected unchanged, while an element of the other type makes the cast throw
 * ClassCastException.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.UpcomingItem

/**
 * Stores the item at a given index in a state, if there is one.
 */
class ContinueWatchingRowItemSelect(
    val items: List<Any?>,
    val selected: MutableState<Any?>,
    val classId: Int,
) : Function1<Int, Unit> {

    override fun invoke(index: Int) {
        when (this.classId) {
            0 -> {
                (this.items.getOrNull(index = index) as LibraryItem?)?.let { item ->
                    this.selected.value = item
                }
            }

            else -> {
                (this.items.getOrNull(index = index) as UpcomingItem?)?.let { item ->
                    this.selected.value = item
                }
            }
        }
    }
}
