/*
 * Builds the callback run when a row or section gains focus by index. Variant 0 stores the index
 * as the rail index and calls onRowFocused; any other variant uses the section index and
 * onSectionFocused.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal fun GridScreenIndexFocusHandler(
    variant: Int,
    viewModel: GridScreenViewModel,
    focusPending: MutableState<Boolean>,
    focusEnabled: MutableState<Boolean>,
    focusIndex: MutableIntState,
): (Int) -> Unit =
    { idx ->
        when (variant) {
            0 -> {
                focusPending.value = false
                // The pending flag is always cleared, but while focus is disabled the index is
                // dropped and earlier values stay.
                if (focusEnabled.value) {
                    focusIndex.intValue = idx
                    viewModel.railFocusedIndex = idx
                    viewModel.onRowFocused(idx)
                }
            }
            else -> {
                focusPending.value = false
                if (focusEnabled.value) {
                    focusIndex.intValue = idx
                    viewModel.sectionFocusedIndex = idx
                    viewModel.onSectionFocused(idx)
                }
            }
        }
    }
