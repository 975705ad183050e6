/*
 * Packages the inputs of requestEntryFocus into a no-argument callback, so entry focus can be
 * requested later with the values captured at construction.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus

/**
 * The three MutableState holders are kept by reference, so any writes requestEntryFocus makes to
 * them are seen by whoever created this action.
 */
private class EntryFocusAction(
    private val primaryFocus: TakeoverEntryFocus?,
    private val secondaryFocus: TakeoverEntryFocus?,
    private val focusedItem: MutableState<TakeoverPendingFocus?>,
    private val pendingFocus: MutableState<TakeoverPendingFocus?>,
    private val hasStreams: Boolean,
    private val hasEpisodes: Boolean,
    private val hasLanes: Boolean,
    private val entryRequester: FocusRequester,
    private val laneRequester: FocusRequester,
    private val pendingState: MutableState<TakeoverPendingFocus?>
) : () -> Unit {
    override fun invoke() {
        // Named arguments keep the two requesters and the three state holders from being swapped,
        // even though they share types.
        requestEntryFocus(
            primaryFocus = primaryFocus,
            secondaryFocus = secondaryFocus,
            focusedItem = focusedItem,
            pendingFocus = pendingFocus,
            hasStreams = hasStreams,
            hasEpisodes = hasEpisodes,
            hasLanes = hasLanes,
            entryRequester = entryRequester,
            laneRequester = laneRequester,
            pendingState = pendingState
        )
    }
}
