/*
 * Handles a pick from an episode list or an audio track list. The pick is forwarded to onPick, and
 * the list's open flag is closed with focus dropped. Both branches also record the current time.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableLongState
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.focus.FocusOwnerImpl
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.player.AudioTrackInfo

class PlayerPickLambda(
    private val onPick: (Any?) -> Unit,
    private val focusOwner: FocusOwner,
    private val open: MutableState<Boolean>,
    private val lastInteractionMs: ParcelableSnapshotMutableLongState,
    private val classId: Int,
) : (Any?) -> Unit {
    override operator fun invoke(p0: Any?) {
        when (classId) {
            // For classId 0, the closing step runs before the pick is delivered. The argument must
            // be a Video, or the cast throws.
            0 -> {
                val video = p0 as Video
                closeEpisodesTakeover(focusOwner, open, lastInteractionMs)
                onPick(video)
            }
            else -> {
                // Any classId other than 0 takes this path, which delivers the pick before
                // closing. The argument must be an AudioTrackInfo.
                val info = p0 as AudioTrackInfo
                onPick(info)
                (focusOwner as FocusOwnerImpl).clearFocus(force = true)
                // Closing the flag after clearing focus leaves no focused element inside the list
                // as it is removed.
                open.value = false
                lastInteractionMs.setLastInteractionTime(System.currentTimeMillis())
            }
        }
    }
}
