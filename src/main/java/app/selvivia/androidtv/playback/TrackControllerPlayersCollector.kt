package app.selvivia.androidtv.playback

import androidx.compose.runtime.snapshotFlow
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Collectors of `TrackController.run` that follow the non-null player flow;
 * [kind] selects which one runs.
 */
internal class TrackControllerPlayersCollector(
    private val players: Flow<ExoPlayer>,
    private val controller: TrackController,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
            // Kind 0 applies track preferences; any other value of kind runs the subtitle addon
            // collector.
            0 -> {
                // Player, profile settings and episode key, re-applied whenever one changes.
                val settings = controller.settings
                // snapshotFlow re-reads episodeKey when the snapshot state it reads changes, and
                // emits only when the result differs.
                val episodeKey = snapshotFlow { controller.episodeKey() }
                // Nothing is emitted until all three flows have produced a value. A newer triple
                // cancels an unfinished applyTrackPreferences.
                combine(players, settings, episodeKey) { player, s, key ->
                    PlayerSettingsCombiner().combine(player, s, key)
                }
                    .distinctUntilChanged()
                    .collectLatest { (player, s, _) -> applyTrackPreferences(player, s) }
            }
            else -> {
                // Player paired with the installed subtitle addon.
                val addon = controller.subtitleViewModel.state
                    .map { it.addon }
                    .distinctUntilChanged()
                // A new player or addon cancels an enrichment still running for the previous pair.
                combine(players, addon) { player, a -> player to a }
                    .distinctUntilChanged()
                    .collectLatest { (player, a) -> controller.enrichEmbeddedTrackLanguages(player, a) }
            }
        }
    }
}
