package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.ui.focus.FocusRequester

/**
 * Scroll to [target] in the grid and request focus on its [FocusRequester].
 * A failing focus request is ignored.
 */
internal suspend fun scrollAndFocus(
    gridState: LazyGridState,
    target: Int,
    focusRequesters: List<FocusRequester>,
) {
    // Scrolling first lets the target cell compose, so its requester can be attached when focus is
    // requested.
    gridState.scrollToItem(target)
    runCatching { focusRequesters.getOrNull(target)?.requestFocus() }
}
