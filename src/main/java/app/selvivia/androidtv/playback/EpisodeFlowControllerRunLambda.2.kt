package app.selvivia.androidtv.playback

import androidx.compose.runtime.snapshotFlow

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** Hide the next-episode error a few seconds after it appears. */
internal suspend fun EpisodeFlowController.runFirstCollector() {
    // collectLatest cancels a pending delay when the flag changes, so each new error restarts the
    // three-second timer.
    _showNextEpisodeError.collectLatest { hideNextEpisodeErrorAfterDelay(it) }
}

/** Reacts to the next-episode snapshot state combined with the matching setting. */
internal suspend fun EpisodeFlowController.runSecondCollector() {
    // The pair is deduplicated, and collectLatest cancels an unfinished handleNextEpisode when
    // either the candidate or the setting changes.
    combine(
        snapshotFlow { nextEpisodeCandidate },
        settings.map { it.autoPlayNextEpisode }.distinctUntilChanged()
    ) { candidate, autoPlay -> candidate to autoPlay }
        .distinctUntilChanged()
        .collectLatest { (candidate, autoPlay) -> handleNextEpisode(candidate, autoPlay) }
}

/** Reacts to changes of a snapshot value of the controller. */
internal suspend fun EpisodeFlowController.runThirdCollector() {
    snapshotFlow { nextEpisodeCountdown }
        .distinctUntilChanged()
        .collectLatest { onNextEpisodeCountdownChanged(it) }
}

/** Drives the next-video popup from its state combined with snapshot state. */
internal suspend fun EpisodeFlowController.runFourthCollector() {
    // Only a changed result reaches updateNextVideoPopup.
    combine(
        _showNextVideoPopup.state,
        snapshotFlow { nextVideo }
    ) { show, video -> shouldShowNextVideoPopup(show, video) }
        .distinctUntilChanged()
        .collectLatest { updateNextVideoPopup(it) }
}
