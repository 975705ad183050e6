/*
 * Handles key presses on the recent-search chip row. Down moves focus to the results. Left from
 * the first chip sends focus back to the left-side region last recorded in leftReturnRegion
 * (keyboard, action row or suggestions), using that region's saved focused index. Other keys, and
 * Left from later chips, return false, so the event is not consumed and default focus handling can
 * act on it.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import kotlinx.coroutines.CoroutineScope

class NativeSearchKeyHandler(
    private val uiState: MutableState<NativeSearchUiState>,
    private val resultsActive: MutableState<Boolean>,
    private val chipFocusedIndex: ParcelableSnapshotMutableIntState,
    private val leftReturnRegion: MutableState<LeftRegion>,
    private val keyFocusedIndex: ParcelableSnapshotMutableIntState,
    private val keyFocusRequesters: List<FocusRequester>,
    private val actionFocusedIndex: ParcelableSnapshotMutableIntState,
    private val actionFocusRequesters: List<FocusRequester>,
    private val suggestionFocusedIndex: ParcelableSnapshotMutableIntState,
    private val suggestionFocusRequesters: List<FocusRequester>,
    private val scope: CoroutineScope,
    private val suggestionListState: LazyListState,
) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        // Only key-down is acted on; returning false for key-up and other types leaves them
        // unconsumed.
        if (ev.type != KeyEventType.KeyDown) return false
        return when (ev.key) {
            // Down is always reported as consumed, whatever focusResults does.
            Key.DirectionDown -> { focusResults(uiState, resultsActive); true }
            Key.DirectionLeft -> {
                // Only chip index 0 leaves the row to the left; from index 2, returning false lets
                // focus move to chip 1.
                if (chipFocusedIndex.intValue == 0) {
                    when (leftReturnRegion.value) {
                        LeftRegion.KEYBOARD    -> focusKey(keyFocusedIndex.intValue, keyFocusRequesters)
                        LeftRegion.ACTION      -> focusAction(actionFocusedIndex.intValue, actionFocusRequesters)
                        LeftRegion.SUGGESTIONS -> focusSuggestion(suggestionFocusRequesters, scope, uiState, suggestionListState, suggestionFocusedIndex.intValue)
                    }
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }
}
