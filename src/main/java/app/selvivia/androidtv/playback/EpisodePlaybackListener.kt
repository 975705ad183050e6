/*
 * Watches player state and acts once, on the first STATE_ENDED seen while the controller is not
 * loading the next episode. Variant 0 starts the next episode through handleNextEpisode(false),
 * and variant 1 sends EndedWithoutNext on the exits channel. Any other variant sends
 * EndedAfterDismissedPopup. The shared hasTriggered flag turns later end events into no-ops.
 */
package app.selvivia.androidtv.playback

import androidx.media3.common.Player
import kotlin.jvm.internal.Ref

/**
 * Reagerer én gang på [Player.STATE_ENDED] når neste episode ikke allerede lastes:
 * variant 0 går til neste episode, 1 og andre sender en [PlaybackExit].
 */
internal class EpisodePlaybackListener(
    private val hasTriggered: Ref.BooleanRef,
    private val controller: EpisodeFlowController,
    private val variant: Int,
) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (variant) {
            0 -> {
                if (playbackState == Player.STATE_ENDED) {
                    // The flag is set only after the loading check passes. An end event that
                    // arrives while the next episode is loading leaves it unset, so a later
                    // STATE_ENDED can still fire.
                    if (!hasTriggered.element) {
                        if (!controller._isLoadingNextEpisode.value) {
                            hasTriggered.element = true
                            controller.handleNextEpisode(false)
                        }
                    }
                }
            }
            1 -> {
                if (playbackState == Player.STATE_ENDED) {
                    if (!hasTriggered.element) {
                        if (!controller._isLoadingNextEpisode.value) {
                            hasTriggered.element = true
                            controller._exits.trySend(
                                PlaybackExit.EndedWithoutNext,
                            )
                        }
                    }
                }
            }
            else -> {
                if (playbackState == Player.STATE_ENDED) {
                    if (!hasTriggered.element) {
                        if (!controller._isLoadingNextEpisode.value) {
                            hasTriggered.element = true
                            controller._exits.trySend(
                                PlaybackExit.EndedAfterDismissedPopup,
                            )
                        }
                    }
                }
            }
        }
    }

}
