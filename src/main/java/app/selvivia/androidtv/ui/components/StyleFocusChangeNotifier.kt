package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState

/**
 * Tells the host whether the Style source is highlighted while the popup is visible.
 */
private suspend fun StyleFocusChangeNotifier(
    onStyleFocusChanged: (Boolean) -> Unit,
    visible: Boolean,
    highlightedSource: MutableState<SubtitleSource>,
) {
    // This reports false whenever the popup is hidden, even if Style is still highlighted. It
    // reports on every call, without checking for changes.
    onStyleFocusChanged(visible && highlightedSource.value == SubtitleSource.STYLE)
}
