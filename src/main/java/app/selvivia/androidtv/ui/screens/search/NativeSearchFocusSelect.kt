/*
 * Records which keyboard or action item is focused and clears the chip and results flags, but does
 * so only while enabled is true.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState

class NativeSearchFocusSelect(
    private val enabled: MutableState<Boolean>,
    private val focusedIndex: ParcelableSnapshotMutableIntState,
    private val cameFromChips: MutableState<Boolean>,
    private val resultsActive: MutableState<Boolean>,
    private val leftReturnRegion: MutableState<LeftRegion>,
    private val kind: Int,
) : (Int) -> Unit {
    override fun invoke(i: Int) {
        when (kind) {
            // Kind 0 makes the keyboard the region that Left from the first chip returns to.
            0    -> { if (enabled.value) {
        focusedIndex.intValue = i
        cameFromChips.value = false
        resultsActive.value = false
        leftReturnRegion.value = LeftRegion.KEYBOARD
    } }
            else -> { if (enabled.value) {
        focusedIndex.intValue = i
        cameFromChips.value = false
        resultsActive.value = false
        leftReturnRegion.value = LeftRegion.ACTION
    } }
        }
    }
}
