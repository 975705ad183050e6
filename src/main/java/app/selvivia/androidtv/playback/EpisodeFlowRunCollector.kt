package app.selvivia.androidtv.playback

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.takeover.CastFocusBook
import app.selvivia.androidtv.ui.takeover.focusCard

/** Suspend-lukker for fokusering av cast-kort (skip-segment-innlastingen er flyttet til EpisodeFlowController). */
class EpisodeFlowRunCollector {

    /**
     * Fokuser grid-kortet ved `entryIndex`, bare når `isCsvList` er false.
     */
    suspend fun focusCards(
        isCsvList: Boolean,
        tracker: CastFocusBook,
        activeSeasonCardState: List<Any?>?,
        activeSeasonCardGridState: LazyGridState,
        activeSeasonCardsHasLoaded: MutableState<Boolean>,
        pendingEpisodeFocusVideos: List<Any?>,
        activeSeasonCardFocusRequesters: List<androidx.compose.ui.focus.FocusRequester>?,
    ) {
        // When isCsvList is true, nothing changes: landed and entryIndex keep their values.
        if (!isCsvList) {
            if (tracker.landed) {
                tracker.entryIndex = 0 // senere landinger går til første kort
            } else {
                tracker.landed = true // første landing markeres
            }
            focusCard(
                activeSeasonCardState,
                activeSeasonCardGridState,
                activeSeasonCardsHasLoaded,
                pendingEpisodeFocusVideos,
                activeSeasonCardFocusRequesters,
                tracker.entryIndex,
            )
        }
    }
}
