package app.selvivia.androidtv.playback

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.domain.model.parseEpisodeId
import app.selvivia.androidtv.ui.takeover.CastFocusBook
import app.selvivia.androidtv.ui.takeover.focusCard
import kotlinx.coroutines.flow.first

/** Suspend-lukker for innlasting av skip-segmenter og fokusering av cast-kort. */
class EpisodeFlowRunCollector {

    /**
     * Last inn skip-segmenter for denne episoden. Tilbyr kun skip-intro for
     * IMDb-ID-baserte ("tt") serie-episoder, og bare når en device-token finnes.
     * Clear først på episode-bytte så forrige episodes liste ikke vises.
     */
    suspend fun collectSkipSegments(ctrl: EpisodeFlowController, params: Triple<String?, String?, Boolean>) {
        val (videoId, type, isSeriesEpisode) = params
        // This runs before every early return, so each skipped case leaves an empty list for this
        // videoId (a null key when videoId is null).
        ctrl.skipSegments.set(videoId, emptyList())

        if (!isSeriesEpisode || type != "series" || videoId == null) return
        // An id that parseEpisodeId cannot read ends the call quietly, and the entry stays empty.
        val ep = parseEpisodeId(videoId) ?: return
        if (!ep.baseId.startsWith("tt")) return

        // first() reads the current token once instead of collecting; with no token the empty list
        // stays.
        val token = ctrl.userSettingsRepository.deviceToken.first() ?: return

        ctrl.skipSegments.set(
            videoId,
            ctrl.skipIntroRepository.getSegments(token, ep.baseId, ep.season, ep.episode),
        )
    }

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
