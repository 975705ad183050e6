/*
 * Runs one of two rail actions on the grid screen, chosen by classId. ClassId 0 focuses the rail
 * at the index held in indexState. Any other value expands the section rail with the full set of
 * captured state.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState

import kotlinx.coroutines.CoroutineScope

class GridScreenKtExternalSyntheticLambda19(
    @JvmField val viewModel: GridScreenViewModel,
    @JvmField val flagState: MutableState<Boolean>,
    @JvmField val indexState: ParcelableSnapshotMutableIntState,
    @JvmField val uiState: GridScreenUiState,
    @JvmField val items: List<*>,
    @JvmField val coroutineScope: CoroutineScope,
    @JvmField val listState: LazyListState,
    @JvmField val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                // Clears the flag and returnToGrid before reading the index and moving focus, so
                // focusRail runs with both already false.
                flagState.value = false
                viewModel.returnToGrid = false
                val index = indexState.intValue
                GridScreenKt.`GridScreenContent$focusRail`(uiState, items, coroutineScope, listState, index)
            }
            else -> {
                // Hands all the captured state over unchanged, including flagState and indexState,
                // which expandSectionRail can then read or update.
                GridScreenKt.`GridScreenContent$expandSectionRail`(
                    viewModel, flagState, indexState, uiState, items, coroutineScope, listState
                )
            }
        }
        return Unit
    }
}
