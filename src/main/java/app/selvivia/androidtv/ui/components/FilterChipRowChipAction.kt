package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.ParcelableSnapshotMutableIntState

/**
 * Variants 0 and 1 report the chosen item to the selection callback,
 * variant 2 stores the index in the focused-row state.
 */
@Suppress("UNCHECKED_CAST")
class FilterChipRowChipAction(
    private val onItemSelected: Any?,
    private val index: Int,
    private val item: Any?,
    private val variant: Int
) : Function0<Unit> {
    /**
     * Variants 0 and 1 behave the same. onItemSelected must be a two-argument function and is
     * called with (index, item).
     */
    override fun invoke() {
        // In the other variant, item must be a ParcelableSnapshotMutableIntState. Writing index to
        // it recomposes every reader.
        when (variant) {
            0 -> {
                (onItemSelected as Function2<Any?, Any?, Any?>).invoke(index, item)
            }
            1 -> {
                (onItemSelected as Function2<Any?, Any?, Any?>).invoke(index, item)
            }
            else -> {
                (item as ParcelableSnapshotMutableIntState).intValue = index
            }
        }
    }
}
