/*
 * Runs one of several collectors over the track controller's own state, chosen by kind. Kind 0
 * re-runs automatic subtitle selection when the available subtitle tracks change, and kind 1
 * fetches external subtitles once. Kind 2 refetches whenever the subtitle list changes. Any other
 * kind builds a merge key from five flows and rechains from the players each time that key
 * changes. All streaming kinds use collectLatest, so work for a stale value is cancelled when a
 * newer one arrives.
 */
package app.selvivia.androidtv.playback

import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Collectors of `TrackController.run` that follow the controller's own state;
 * [kind] selects which one runs.
 */
internal class TrackControllerSettingsCollector(
    private val controller: app.selvivia.androidtv.playback.TrackController,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
                0 -> {
                    snapshotFlow { controller.availableSubtitleTracks }
                        .distinctUntilChanged()
                        .collectLatest { controller.autoSelectSubtitlesOnFirstPlayback() }
                }

                1 -> {
                    // The call runs once, so run returns as soon as this fetch returns.
                    controller.fetchExternalSubtitles()
                }

                2 -> {
                    // Fetches the external subtitles again whenever the subtitle list changes.
                    snapshotFlow { controller.stremioSubtitles }
                        .distinctUntilChanged()
                        .collectLatest { _: List<*> -> controller.fetchExternalSubtitles() }
                }

                else -> {
                    val currentTracks = snapshotFlow { controller.currentTracks }
                    val externalTracks = controller._externalTracks
                    val playerPlaybackState = controller.playerPlaybackState
                    @Suppress("UNCHECKED_CAST")
                    val checker = controller.externalSubtitlesLoaded.mGlyphChecker as StateFlow<Pair<*, *>>
                    val settings = controller.settings
                    // The distinct check compares whole merge keys, so a rechain happens only when
                    // the embedded or external tracks, known or loaded flags, position, audio
                    // language or preferences differ.
                    val callable = combine(
                        currentTracks,
                        externalTracks,
                        playerPlaybackState,
                        checker,
                        settings
                    ) { a, b, c, d, e ->
                        SubtitleMergeKeyBuilder(controller).build(a, b, c, d, e)
                    }.distinctUntilChanged()
                    // The key value is discarded here, and rechainFromPlayers works from the
                    // controller's own state.
                    callable.collectLatest {
                        _ -> controller.rechainFromPlayers()
                    }
                }
            }
    }
}
