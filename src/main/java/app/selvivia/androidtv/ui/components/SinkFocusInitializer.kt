package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/**
 * When the popup opens, seed the source lane from [initialSource],
 * mark the handoff as pending and focus the hidden sink. Focus
 * failures are ignored.
 */
private suspend fun SinkFocusInitializer(
    visible: Boolean,
    initialSource: SubtitleSource,
    highlightedSource: MutableState<SubtitleSource>,
    handoffPending: MutableState<Boolean>,
    sinkFocusRequester: FocusRequester,
) {
    // Each opening resets the highlight to initialSource, dropping whatever was highlighted
    // before.
    if (visible) {
        visible.also { highlightedSource.value = initialSource }
        // The handoff is marked pending before the sink is focused.
        handoffPending.value = true
        runCatching { sinkFocusRequester.requestFocus() }
    }
}
