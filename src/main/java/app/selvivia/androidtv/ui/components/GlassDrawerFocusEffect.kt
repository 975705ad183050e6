package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/** Focuses the drawer container, then optional inner [initialFocusRequester]. */
internal suspend fun focusDrawerWithInitial(
    containerFocusRequester: FocusRequester,
    initialFocusRequester: FocusRequester?,
) {
    containerFocusRequester.requestFocus()
    // Waiting one frame lets the container's focus request settle before focus moves inward.
    withFrameNanos { }
    // With no initial requester, focus stays on the container.
    initialFocusRequester?.requestFocus()
}

/** Focuses the drawer container, waits a frame, then focuses [initialFocusRequester]. */
internal suspend fun focusDrawerRequired(
    containerFocusRequester: FocusRequester,
    initialFocusRequester: FocusRequester,
) {
    containerFocusRequester.requestFocus()
    withFrameNanos { }
    initialFocusRequester.requestFocus()
}
