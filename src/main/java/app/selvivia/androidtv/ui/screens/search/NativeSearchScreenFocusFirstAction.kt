/*
 * Gives the action row first focus when results are not being restored and auto-focus is wanted.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.focusFirstAction(
    restoreToResults: Boolean,
    shouldAutoFocus: Boolean,
    actionFocusedIndex: MutableIntState,
    leftReturnRegion: MutableState<LeftRegion>,
    actionFocusRequesters: List<FocusRequester>,
) {
    if (!restoreToResults && shouldAutoFocus) {
        actionFocusedIndex.intValue = 0
        // State is set before the request, so it holds even if focus fails, and runCatching also
        // absorbs an empty requester list.
        leftReturnRegion.value = LeftRegion.ACTION
        // Focus may fail while the action row is not attached yet
        runCatching { actionFocusRequesters[0].requestFocus() }
    }
}
