/*
 * Calls ProgressBar again with its captured callbacks, thumbnail settings, label and modifier;
 * position and duration are not among its arguments.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.AndroidImageBitmap

/**
 * Restart lambda for the progress bar.
 */
class PlayerControlsKtExternalSyntheticLambda68(
    val onSeekBackward: Function0<Unit>,
    val onSeekForward: Function0<Unit>,
    val showThumbnail: Boolean,
    val thumbnail: AndroidImageBitmap?,
    val onThumbnailRequest: Function0<Unit>,
    val isSeeking: Boolean,
    val label: String,
    val modifier: Modifier,
    val changedFlags: Int
) : Function2<Any?, Any?, Unit> {

    override fun invoke(o: Any?, o1: Any?) {
        val composer = o as GapComposer
        // As in the progress-row restart, bit 0 is set on the stored changed flags before
        // updateChangedFlags, and the second argument of invoke is ignored.
        val updateChangedFlags = Stack.updateChangedFlags(this.changedFlags or 1)
        ProgressBar(this.onSeekBackward, this.onSeekForward, this.showThumbnail, this.thumbnail, this.onThumbnailRequest, this.isSeeking, this.label, this.modifier, composer, updateChangedFlags)
    }
}
