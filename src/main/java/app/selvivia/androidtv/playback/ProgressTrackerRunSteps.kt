/*
 * Holds the resume steps that ProgressTracker.run launches. watchLaunchState follows Compose
 * snapshot reads of the launched item and calls restoreResumePosition, which asks the library view
 * model for a saved position and sets the resume anchor. hasResumedPosition is raised after every
 * decision, whether or not a restore ran.
 */
package app.selvivia.androidtv.playback

import androidx.compose.runtime.snapshotFlow
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Returns early when the item must start from the beginning or lacks a content id or type. A saved
 * value of zero or less changes nothing.
 */
suspend fun restoreResumePosition(tracker: ProgressTracker) {
    val launchState = tracker.session.launchState
    if (launchState.startFromBeginning) return

    val contentId = launchState.contentId ?: return
    val contentType = launchState.contentType ?: return
    val savedPositionSec = tracker.libraryViewModel.getSavedPosition(
        contentId,
        contentType,
        launchState.parentId
    )
    if (savedPositionSec > 0) {
        // Example: a saved 125 s sets the anchor to 125_000 ms.
        tracker.attemptController._initialResumeAnchorMs.value = savedPositionSec * 1000
        // A stream that loaded before the restore finished moves to the anchor too.
        tracker.session.player.value?.takeIf { it.currentMediaItem != null }?.seekTo(savedPositionSec * 1000)
    }
}

suspend fun watchLaunchState(tracker: ProgressTracker) {
    // The outer flow emits only when id, type or name change. The inner Pair is built from values
    // captured here, so its body runs once per outer emission.
    snapshotFlow { Triple(tracker.session.launchState.contentId, tracker.session.launchState.contentType, tracker.session.launchState.itemName) }
        .distinctUntilChanged()
        .collectLatest {
            val launchState = tracker.session.launchState
            val streamIndex = tracker.session.currentStreamIndex
            snapshotFlow { Pair(launchState, streamIndex) }
                .distinctUntilChanged()
                .collectLatest {
                    if (launchState.startFromBeginning) {
                        tracker._hasResumedPosition.value = true
                        return@collectLatest
                    }
                    val contentId = launchState.contentId ?: run {
                        tracker._hasResumedPosition.value = true
                        return@collectLatest
                    }
                    // On the first item this is false, but the restore still runs because
                    // hasResumedPosition is false at that point.
                    val isStartingNewItem = (tracker.resumeContentId != null && tracker.resumeContentId != contentId)
                    tracker.resumeContentId = contentId
                    if (tracker._hasResumedPosition.value && !isStartingNewItem) return@collectLatest

                    restoreResumePosition(tracker)
                    tracker._hasResumedPosition.value = true
                }
        }
}

fun combinePlaybackInputs(
    isForeground: Boolean,
    player: ExoPlayer?,
    pipSettings: Pair<Boolean, Int>
): Triple<Boolean, ExoPlayer?, Pair<Boolean, Int>> {
    return Triple(isForeground, player, pipSettings)
}
