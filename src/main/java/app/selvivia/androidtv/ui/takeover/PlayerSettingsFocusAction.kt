/*
 * Wraps a call to focusPaneEntry as a no-argument callback. Each invocation launches it on the
 * held coroutine scope with the rows list state, pane requesters, both facet list-state lists and
 * the selected facet state.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlayerSettingsFocusAction(
    private val scope: CoroutineScope,
    private val rowsListState: LazyListState,
    private val paneRequesters: PaneRequesters,
    private val playbackListStates: List<LazyListState>,
    private val displayListStates: List<LazyListState>,
    private val selectedFacet: MutableState<PlayerSettingsFacet>,
) : () -> Unit {
    /**
     * Returns once the coroutine is launched, so the focus move may finish after this call
     * returns.
     */
    override fun invoke() {
        // Moves focus into the pane for the selected facet.
        scope.launch {
            focusPaneEntry(
                rowsListState,
                paneRequesters,
                playbackListStates,
                displayListStates,
                selectedFacet,
            )
        }
    }
}
