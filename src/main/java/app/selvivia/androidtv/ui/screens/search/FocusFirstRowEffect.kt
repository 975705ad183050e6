package app.selvivia.androidtv.ui.screens.search

import androidx.compose.ui.focus.FocusRequester

class FocusFirstRowEffect(
    private val firstRow: FocusRequester
) {
    // Moves focus to the first settings row; a failed request is ignored.
    operator fun invoke() {
        // requestFocus throws when the requester is not yet attached to a focusable node.
        runCatching { firstRow.requestFocus() }
    }
}
