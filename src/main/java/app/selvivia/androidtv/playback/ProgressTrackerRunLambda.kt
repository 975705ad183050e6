/*
 * A Function0 that reads a snapshot of the tracker's session, with classId choosing its shape.
 * Case 0 returns content id, type and item name, case 1 returns the launch state with the current
 * stream index, and case 2 returns the content id alone. Any other value returns the content id
 * with the stream index.
 */
package app.selvivia.androidtv.playback

class ProgressTrackerRunLambda(
    val tracker: ProgressTracker,
    val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> {
                val launchState = tracker.session.launchState
                Triple(launchState.contentId, launchState.contentType, launchState.itemName)
            }
            1 -> {
                val launchState = tracker.session.launchState
                val streamIndex = tracker.session.currentStreamIndex
                Pair(launchState, streamIndex)
            }
            2 -> {
                tracker.session.launchState.contentId
            }
            else -> {
                val contentId = tracker.session.launchState.contentId
                val streamIndex = tracker.session.currentStreamIndex
                Pair(contentId, streamIndex)
            }
        }
    }
}
