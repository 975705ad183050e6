/*
 * Composes the expanded details pane for a hero preview by passing enrichment, the callbacks and
 * fields read from the current meta to DetailsExpandedContent. It also builds a remembered back
 * handler that leaves explore mode. That handler moves focus to a lane entry, releases the active
 * explore pane through the view model, and then resets the mode and the target video. The mode and
 * meta are read from shared MutableState, so they reflect the latest values rather than those at
 * construction.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.ExpandedChipRef
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.ui.util.firstAiredDate

import kotlinx.coroutines.CoroutineScope

private class ExpandedPaneContent(
    private val enrichment: ExpandedEnrichment,
    private val isSeries: Boolean,
    private val isTrailerAvailable: Boolean,
    private val entryFocus: TakeoverEntryFocus?,
    private val model: DetailsViewModel,
    private val hasStreams: Boolean,
    private val hasEpisodes: Boolean,
    private val hasLanes: Boolean,
    private val scope: CoroutineScope,
    private val animatable: Animatable<Float, *>,
    private val chipRef: ExpandedChipRef,
    private val onChipSelected: (String) -> Unit,
    private val onEpisodeSelected: (Video) -> Unit,
    private val onPlayRequested: (Video) -> Unit,
    private val onTrailerRequested: (String) -> Unit,
    private val onDismiss: (String) -> Unit,
    private val tagline: String?,
    private val uiState: MutableState<DetailsUiState>,
    private val exploreMode: MutableState<DetailsExploreMode>,
    private val targetVideo: MutableState<Video?>,
    private val laneFocus: FocusRequester,
    private val entryRequester: FocusRequester,
    private val focusState: MutableState<TakeoverPendingFocus?>
) : @Composable (MetaPreview) -> Unit {
    @Composable
    override fun invoke(paneHero: MetaPreview) {
        val preview = paneHero
        // This is read on each composition; when meta is null, every meta-derived argument below
        // is null too.
        val currentMeta = uiState.value.meta
        // Directors keep only crew whose job is exactly "Director" and whose name is non-blank.
        // For example, Director "A", Director " " and Writer "B" give ["A"]. A null meta gives
        // null, while a meta without crew gives an empty list. contentRating is always null.
        DetailsExpandedContent(
            preview = preview,
            enrichment = enrichment,
            isSeries = isSeries,
            isTrailerAvailable = isTrailerAvailable,
            entryFocus = entryFocus,
            onBack = remember(
                model,
                hasStreams,
                hasEpisodes,
                hasLanes,
                scope,
                animatable
            ) {
                {
                    // The mode is read when back is pressed, so the remembered lambda sees the
                    // current mode even though exploreMode is not a remember key.
                    val mode = exploreMode.value
                    // In NONE mode back does nothing here.
                    if (mode != DetailsExploreMode.NONE) {
                        // Focus moves to a lane or entry target first, while the explore content
                        // is still present.
                        requestLaneEntryFocus(
                            hasStreams,
                            hasEpisodes,
                            hasLanes,
                            laneFocus,
                            entryRequester,
                            focusState
                        )
                        // The mode captured before the reset is passed on, so releaseExplore knows
                        // which pane to release.
                        releaseExplore(
                            mode,
                            model
                        )
                        // Resetting the mode and clearing the target video makes the next explore
                        // start with no video selected.
                        exploreMode.value =
                            DetailsExploreMode.NONE
                        targetVideo.value = null
                    }
                    // The lambda yields Unit to match the expected no-result callback.
                    Unit
                }
            },
            onChipSelected = onChipSelected,
            onEpisodeSelected = onEpisodeSelected,
            onPlayRequested = onPlayRequested,
            onTrailerRequested = onTrailerRequested,
            chipRef = chipRef,
            onDismissInfo = onDismiss,
            contentRating = null,
            originalLanguage = currentMeta?.originalLanguage,
            tagline = tagline,
            originCountry = currentMeta?.originCountry,
            theatricalRelease = currentMeta?.theatricalRelease,
            digitalRelease = currentMeta?.digitalRelease,
            firstAired = currentMeta?.videos?.let { firstAiredDate(it) },
            directors =
                currentMeta?.let { meta ->
                    meta.creditsCrew
                        ?.filter { it.job == "Director" }
                        ?.mapNotNull { val label = it.name; label?.takeIf { it.isNotBlank() } }
                        ?: emptyList()
                }
        )
        return kotlin.Unit
    }
}
