/*
 * Provides a single Function1 whose fields change meaning with the constructor used. The
 * four-argument form stores an (item, index) callback and an int state for item kinds. The
 * three-argument form puts a category list and a selection callback into those same two fields and
 * fixes kind at 3. invoke casts the fields back according to kind.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.UpcomingItem
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.settings.SettingsCategory

/**
 * Kinds 0-2 record the focused index and report the focused item; other kinds pick the
 * settings category at an offset from [index].
 */
class PosterRowItemFocusHandler : Function1<Any?, Any?> {
    private val kind: Int
    /**
     * Holds the (item, index) focus callback, or the List of categories for kind 3.
     */
    private val onItemFocused: Any?
    private val index: Int
    /**
     * Holds the int state that receives the focused index, or the category selection callback for
     * kind 3.
     */
    private val lastFocusedIndex: Any?

    constructor(index: Int, categories: List<Any?>, onCategorySelected: Function1<Any?, Any?>) {
        // This constructor always sets kind 3, so invoke always takes the else branch for
        // instances built here.
        kind = 3
        onItemFocused = categories
        this.index = index
        lastFocusedIndex = onCategorySelected
    }

    constructor(
        index: Int,
        onItemFocused: Function2<Any?, Any?, Any?>,
        lastFocusedIndex: ParcelableSnapshotMutableIntState,
        kind: Int,
    ) {
        // kind must match the type of item later passed to invoke: MetaPreview for 0, LibraryItem
        // for 1 and UpcomingItem for 2. Any other type fails the cast.
        this.kind = kind
        this.index = index
        this.onItemFocused = onItemFocused
        this.lastFocusedIndex = lastFocusedIndex
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(item: Any?): Any =
        when (kind) {
            0 -> {
                val p1 = item as MetaPreview
                val p2 = lastFocusedIndex as ParcelableSnapshotMutableIntState
                val p3 = index
                // The index is stored before the callback runs, so a callback that reads the state
                // already sees the new index.
                p2.intValue = p3
                (onItemFocused as Function2<Any?, Any?, Any?>).invoke(p1, p3)
                Unit
            }
            1 -> {
                val p1 = item as LibraryItem
                val p2 = lastFocusedIndex as ParcelableSnapshotMutableIntState
                val p3 = index
                p2.intValue = p3
                (onItemFocused as Function2<Any?, Any?, Any?>).invoke(p1, p3)
                Unit
            }
            2 -> {
                val p1 = item as UpcomingItem
                val p2 = lastFocusedIndex as ParcelableSnapshotMutableIntState
                val p3 = index
                p2.intValue = p3
                (onItemFocused as Function2<Any?, Any?, Any?>).invoke(p1, p3)
                Unit
            }
            else -> {
                // Here item is a step given as a Number. For example, index 2 with item -1 looks
                // up position 1, and index 2 with item 5 in a four-entry list looks up position 7.
                val p1 = (item as Number).toInt()
                val p2 = onItemFocused as List<Any?>
                // getOrNull plus the nullable cast mean an out-of-range position or a null entry
                // skips the selection callback without error.
                val category = p2.getOrNull(index + p1) as SettingsCategory?
                if (category != null) {
                    (lastFocusedIndex as Function1<Any?, Any?>).invoke(category)
                }
                Unit
            }
        }
}
