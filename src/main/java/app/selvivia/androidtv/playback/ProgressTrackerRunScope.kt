package app.selvivia.androidtv.playback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

/** Launches the progress tracker's flow collectors in the given scope and returns the last one's job. */
class ProgressTrackerRunScope(private val tracker: ProgressTracker) {
    fun run(scope: CoroutineScope): Job {
        // Null players are dropped, so the collectors given this flow only see a player.
        val playerFlow = tracker.session.player.mapNotNull { it }

        scope.launch { progressJobOne(tracker, 0) }
        scope.launch { progressJobOne(tracker, 1) }

        scope.launch { progressJobTwo(tracker, playerFlow, 0) }
        scope.launch { progressJobTwo(tracker, playerFlow, 1) }

        scope.launch { progressJobThree(playerFlow, tracker, 2) }
        // Cancelling only this returned job leaves the other five collectors running; cancel the
        // scope to stop them all.
        return scope.launch { progressJobThree(playerFlow, tracker, 3) }
    }
}
