/*
 * Requests focus on the genre row only while row 2 is active and genres exist. It catches and
 * drops any exception that requestFocus throws.
 */
package app.selvivia.androidtv.ui.screens.discover

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

internal suspend fun focusGenresWhenReady(
    genreFocusRequester: FocusRequester,
    activeRowIndex: MutableIntState,
    uiState: State<DiscoverUiState>,
) {
    if (activeRowIndex.intValue == 2 &&
        uiState.value.genres.isNotEmpty()
    ) {
        try {
            genreFocusRequester.requestFocus()
        } catch (e: Exception) { }
    }
}
