/*
 * Calls ProgressRow again with every argument it was built with, including showThumbnail and both
 * flag words, so the repeated call matches the captured one.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.AndroidImageBitmap

/**
 * Restart lambda for the progress row.
 */
class PlayerControlsKtExternalSyntheticLambda56(
    val positionMs: Long,
    val durationMs: Long,
    val onSeekBackward: Function0<Unit>,
    val onSeekForward: Function0<Unit>,
    val seekTargetMs: Long,
    val showThumbnail: Boolean,
    val thumbnail: AndroidImageBitmap?,
    val onThumbnailRequest: Function0<Unit>,
    val isSeeking: Boolean,
    val modifier: Modifier,
    val changedFlags: Int,
    val defaultFlags: Int
) : Function2<Any?, Any?, Unit> {

    override fun invoke(o: Any?, o1: Any?) {
        val composer = o as GapComposer
        // Bit 0 is set on the stored changed flags before they go through updateChangedFlags,
        // while defaultFlags is passed on untouched.
        val updateChangedFlags = Stack.updateChangedFlags(this.changedFlags or 1)
        ProgressRow(this.positionMs, this.durationMs, this.onSeekBackward, this.onSeekForward, this.seekTargetMs, this.showThumbnail, this.thumbnail, this.onThumbnailRequest, this.isSeeking, this.modifier, composer, updateChangedFlags, this.defaultFlags)
    }
}
