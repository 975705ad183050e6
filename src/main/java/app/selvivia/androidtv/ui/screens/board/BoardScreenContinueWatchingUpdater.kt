/*
 * Handles focus landing on a continue-watching card, in this order: it pushes the item's preview
 * and, optionally, its episode to the board view model's hero. It then asks the library view model
 * to enrich items up to the focused one. Finally it records the focus through
 * updateBoardLiveStateGated, tagged with this row's index and a fixed source key.
 */
package app.selvivia.androidtv.ui.screens.board

import androidx.compose.runtime.State
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey

/**
 * Combined focus handler for the continue-watching row: updates the hero's focused item,
 * requests enrichment up to the focused position and records the live focus state.
 */
internal class BoardScreenContinueWatchingUpdater(
    private val activeProfile: Profile,
    private val viewModel: BoardViewModel,
    private val continueWatchingItems: List<LibraryItem>,
    private val resolvedLibraryViewModel: LibraryViewModel,
    private val index: Int,
    row: BoardRow.ContinueWatching,
    private val cwEpisodeVideos: State<Map<String, Video>>,
    private val hubFocusKey: HubFocusKey?,
    private val focusStateViewModel: FocusStateViewModel?,
    private val customScreenId: Int?,
    private val envelope: BoardEnvelope?,
) : (LibraryItem, Int) -> Unit {
    override fun invoke(
        item: LibraryItem,
        intValue: Int,
    ) {
        val focusedItemId = item.imdbId
        val preview = item.toMetaPreview()
        // The episode is looked up by the item's imdbId only when the profile enables episode info
        // in the hero; a missing map entry also yields null.
        val cwEpisode =
            if (activeProfile.settings.showEpisodeInfoInHero) {
                cwEpisodeVideos.value[focusedItemId]
            } else {
                null
            }
        viewModel.setFocusedItem(preview, cwEpisode)
        // Prefer the item's position in the full list; fall back to the row's focus index.
        val enrichmentIndex =
            continueWatchingItems
                .indexOfFirst { it.imdbId == focusedItemId }
                .takeIf { it >= 0 } ?: intValue
        // For example, if the focused item sits at position 5 of continueWatchingItems while the
        // row reports focus index 2, enrichment is requested up to 5; if no item shares the
        // imdbId, it is requested up to 2.
        resolvedLibraryViewModel.requestCwEnrichmentUpTo(enrichmentIndex)
        updateBoardLiveStateGated(
            hubFocusKey = hubFocusKey,
            focusStateViewModel = focusStateViewModel,
            customScreenId = customScreenId,
            envelope = envelope,
            rowIndex = index,
            sourceKey = "continue_watching",
            focusIndex = intValue,
            focusedItemId = item.imdbId,
        )
    }
}
