/*
 * Handles back while exploring: it does nothing in NONE mode. Streams opened from an episode list
 * step back to episodes. Any other case restores focus, then releases the explore pane and resets
 * the state.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel

private class ExploreBackAction(
    private val model: DetailsViewModel,
    private val entryFocus: FocusRequester,
    private val exploreMode: MutableState<DetailsExploreMode>,
    private val uiState: MutableState<DetailsUiState>,
    private val targetVideo: MutableState<Video?>,
    private val focusState: MutableState<FocusRequester?>,
    private val hasLanes: Boolean,
    private val hasStreams: Boolean,
    private val hasEpisodes: Boolean,
    private val laneFocus: FocusRequester,
    private val streamFocus: FocusRequester,
    private val pendingState: MutableState<TakeoverPendingFocus?>
) : () -> Unit {
    override fun invoke() {
        if (exploreMode.value == DetailsExploreMode.NONE) return
        val streamsTarget =
            uiState.value
                .streams
                ?.target
        // The return-to-episodes path keeps that stream target's video as the target, switches the
        // mode to EPISODES and leaves focus untouched.
        if (exploreMode.value == DetailsExploreMode.STREAMS && streamsTarget?.returnToEpisodes == true) {
            targetVideo.value = streamsTarget.video
            releaseExplore(DetailsExploreMode.STREAMS, model)
            exploreMode.value = DetailsExploreMode.EPISODES
            return
        }
        val restored =
            try {
                // A stored requester is preferred, with entryFocus used when none is stored.
                val currentFocus = focusState.value ?: entryFocus
                currentFocus.requestFocus()
                true
            } catch (e: Exception) {
                // FocusRequester.requestFocus throws when the requester is not attached to a
                // focusable node; any exception counts as not restored.
                false
            }
        if (!restored) {
            // The fallback sends focus to a lane, stream or episode entry, depending on which
            // content exists.
            requestLaneEntryFocus(
                hasLanes = hasLanes,
                hasStreams = hasStreams,
                hasEpisodes = hasEpisodes,
                laneFocus = laneFocus,
                streamFocus = streamFocus,
                pendingState = pendingState
            )
        }
        // This uses the mode that is still set, before the next line clears it.
        releaseExplore(exploreMode.value, model)
        exploreMode.value = DetailsExploreMode.NONE
        targetVideo.value = null
    }
}
