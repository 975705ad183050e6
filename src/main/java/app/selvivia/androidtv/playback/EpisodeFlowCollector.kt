/*
 * Turns playback state into controller actions through six independent coroutines started on the
 * caller's scope. Each pipeline combines the players flow with some mix of Compose snapshot reads,
 * single settings fields and shared flows, derives one value through the controller, and passes it
 * to a matching handler. Each pipeline collects players separately, and none emits until every one
 * of its sources has produced a first value.
 */
package app.selvivia.androidtv.playback

import androidx.compose.runtime.snapshotFlow
import androidx.media3.common.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Collects the episode-controller flows, each in its own coroutine.
 * Every flow combines the current player with controller state, drops
 * repeated values and hands only the latest value to the controller.
 */
internal class EpisodeFlowCollector(
    private val controller: EpisodeFlowController,
    private val players: Flow<Player>,
) {
    /**
     * Returns as soon as the six launches are made, and the pipelines keep running until the scope
     * is cancelled, so calling this twice on a live scope starts a second set of collectors.
     */
    suspend fun run(scope: CoroutineScope) {
        run {
            scope.launch {
                // Because repeated segments are dropped, position ticks that stay inside the same
                // segment cause no new prompt, and collectLatest cancels a still-running
                // showSkipPrompt when a different segment arrives.
                combine(
                    players,
                    snapshotFlow { controller.positionMs },
                    controller.skipSegments.flow,
                ) { player, positionMs, segments ->
                    controller.activeSkipSegment(player, positionMs, segments)
                }.distinctUntilChanged().collectLatest { segment ->
                    controller.showSkipPrompt(segment)
                }
            }
        }

        run {
            scope.launch {
                // Only autoNextEpisode is taken from settings and deduplicated before combining,
                // so changes to other settings do not re-emit; position is part of the input, so
                // updateAutoNext can run on each position change that alters AutoNextInput by
                // equals.
                combine(
                    players,
                    snapshotFlow { controller.positionMs },
                    controller.settings.map { it.autoNextEpisode }.distinctUntilChanged(),
                    snapshotFlow { controller.durationMs },
                ) { player, positionMs, autoNext, durationMs ->
                    AutoNextInput(player, positionMs, autoNext, durationMs)
                }.distinctUntilChanged().collectLatest { input ->
                    controller.updateAutoNext(input)
                }
            }
        }

        run {
            scope.launch {
                // With no position among its sources, this pipeline reacts only to a new player or
                // a new segment list.
                combine(
                    players,
                    controller.skipSegments.flow,
                ) { player, segments ->
                    controller.segmentsFor(player, segments)
                }.distinctUntilChanged().collectLatest { segments ->
                    controller.applySegments(segments)
                }
            }
        }

        run {
            scope.launch {
                // A segment reaches autoSkip only when introToSkip yields a value different from
                // the previous one.
                combine(
                    players,
                    snapshotFlow { controller.positionMs },
                    controller.settings.map { it.autoSkipIntro }.distinctUntilChanged(),
                    controller.skipSegments.flow,
                ) { player, positionMs, autoSkipIntro, segments ->
                    controller.introToSkip(player, positionMs, autoSkipIntro, segments)
                }.distinctUntilChanged().collectLatest { segment ->
                    controller.autoSkip(segment)
                }
            }
        }

        run {
            scope.launch {
                combine(
                    players,
                    snapshotFlow { controller.positionMs },
                    controller.settings.map { it.autoSkipCredits }.distinctUntilChanged(),
                    snapshotFlow { controller.durationMs },
                ) { player, positionMs, autoCredits, durationMs ->
                    CreditsSkipInput(player, positionMs, autoCredits, durationMs)
                }.distinctUntilChanged().collectLatest { input ->
                    controller.updateCreditsSkip(input)
                }
            }
        }

        run {
            scope.launch {
                // Reacts to player, dismissal and episode changes, not to playback position.
                combine(
                    players,
                    controller.popupDismissedForEpisode.flow,
                    snapshotFlow { controller.currentEpisode },
                ) { player, dismissedFor, episode ->
                    controller.nextEpisodePopup(player, dismissedFor, episode)
                }.distinctUntilChanged().collectLatest { popup ->
                    controller.showNextEpisodePopup(popup)
                }
            }
        }
    }
}
