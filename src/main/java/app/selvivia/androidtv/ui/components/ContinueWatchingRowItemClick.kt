/*
 * Turns a clicked index into a call of onClick with the item at that index. classId 0 and 1 look
 * up the index with getOrNull, so an out-of-range index or a null element does nothing. Any other
 * classId indexes directly and passes the element on, null included.
 */
package app.selvivia.androidtv.ui.components

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.UpcomingItem

/**
 * Passes the item at a given index to a callback.
 */
class ContinueWatchingRowItemClick(
    val classId: Int,
    val items: List<Any?>,
    val onClick: (Any?) -> Unit,
) : Function1<Int, Unit> {

    override fun invoke(index: Int) {
        when (this.classId) {
            // The nullable cast throws ClassCastException if the element is not a LibraryItem;
            // branch 1 does the same for UpcomingItem.
            0 -> {
                (this.items.getOrNull(index = index) as LibraryItem?)?.let { item ->
                    this.onClick(item)
                }
            }

            1 -> {
                (this.items.getOrNull(index = index) as UpcomingItem?)?.let { item ->
                    this.onClick(item)
                }
            }

            else -> {
                // Here an index outside 0 until items.size throws IndexOutOfBoundsException
                // instead of being ignored. The secondary constructor selects this branch with
                // classId 2.
                val item = this.items[index]
                this.onClick(item)
            }
        }
    }

    constructor(
        items: List<Any?>,
        onClick: (Any?) -> Unit,
    ) : this(
        classId = 2,
        items = items,
        onClick = onClick,
    )
}
