/*
 * Holds one set of playback values for two composable bodies. With lambdaId 0 it draws a padded
 * ProgressRow with thumbnails on, and with any other id it runs SeekOverlay with the same values.
 * The constructor used decides the body, invoke expects the composer first, and only the
 * ProgressRow body reads the Int flags in the second argument.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.AndroidImageBitmap

/**
 * Content lambda (id 0) for the progress row, or restart lambda (id 1) for the seek overlay.
 */
class PlayerControlsKtExternalSyntheticLambda54 : Function2<Any?, Any?, Unit> {
    /**
     * The nine-argument constructor sets 0 and the ten-argument one sets 1; invoke handles every
     * value other than 0 like 1.
     */
    val lambdaId: Int
    val positionMs: Long
    val durationMs: Long
    val onSeekBackward: Function0<Unit>
    val onSeekForward: Function0<Unit>
    val seekTargetMs: Long
    val thumbnail: AndroidImageBitmap?
    val onThumbnailRequest: Function0<Unit>
    val isSeeking: Boolean
    val modifier: Modifier

    constructor(
        positionMs: Long,
        durationMs: Long,
        onSeekBackward: Function0<Unit>,
        onSeekForward: Function0<Unit>,
        seekTargetMs: Long,
        thumbnail: AndroidImageBitmap?,
        onThumbnailRequest: Function0<Unit>,
        isSeeking: Boolean,
        modifier: Modifier
    ) {
        this.lambdaId = 0
        this.positionMs = positionMs
        this.durationMs = durationMs
        this.onSeekBackward = onSeekBackward
        this.onSeekForward = onSeekForward
        this.seekTargetMs = seekTargetMs
        this.thumbnail = thumbnail
        this.onThumbnailRequest = onThumbnailRequest
        this.isSeeking = isSeeking
        this.modifier = modifier
    }

    /**
     * The Int argument is not kept; choosing this overload is what sets lambdaId to 1.
     */
    constructor(
        positionMs: Long,
        durationMs: Long,
        onSeekBackward: Function0<Unit>,
        onSeekForward: Function0<Unit>,
        seekTargetMs: Long,
        thumbnail: AndroidImageBitmap?,
        onThumbnailRequest: Function0<Unit>,
        isSeeking: Boolean,
        modifier: Modifier,
        i: Int
    ) {
        this.lambdaId = 1
        this.positionMs = positionMs
        this.durationMs = durationMs
        this.onSeekBackward = onSeekBackward
        this.onSeekForward = onSeekForward
        this.seekTargetMs = seekTargetMs
        this.thumbnail = thumbnail
        this.onThumbnailRequest = onThumbnailRequest
        this.isSeeking = isSeeking
        this.modifier = modifier
    }

    override fun invoke(o: Any?, o1: Any?) {
        when (this.lambdaId) {
            0 -> {
                val composer = o as GapComposer
                val intValue = o1 as Int
                // Bit 0 of the flags, and whether the low two bits differ from 2, go to
                // shouldExecute, so flags 2 pass 0 and false while flags 3 pass 1 and true; when
                // it returns false, skipToGroupEnd leaves the group's earlier output in place.
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    // The true in the sixth slot turns the thumbnail on whatever the caller chose,
                    // and the modifier gains padding of 24, 16, 24 and 44 before ProgressRow
                    // receives it.
                    ProgressRow(this.positionMs, this.durationMs, this.onSeekBackward, this.onSeekForward, this.seekTargetMs, true, this.thumbnail, this.onThumbnailRequest, this.isSeeking, OffsetKt.padding_qDBjuR0(this.modifier, 24f, 16f, 24f, 44f), composer, 196608, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val composer2 = o as GapComposer
                // SeekOverlay gets a fixed flag value here rather than flags carried from the
                // caller.
                val updateChangedFlags = Stack.updateChangedFlags(100663297)
                SeekOverlay(this.positionMs, this.durationMs, this.onSeekBackward, this.onSeekForward, this.seekTargetMs, this.thumbnail, this.onThumbnailRequest, this.isSeeking, this.modifier, composer2, updateChangedFlags)
            }
        }
    }
}
