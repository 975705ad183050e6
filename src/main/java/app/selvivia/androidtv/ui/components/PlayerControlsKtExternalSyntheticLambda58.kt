/*
 * Drives SubtitleOffsetControls from captured callbacks in one of two modes, and the constructor
 * fixes the mode. The seven-argument constructor builds the content body (id 0), and the
 * constructor that takes a modifier and an Int builds the restart body (id 1). The extra field
 * holds whichever value differs between the two modes, and invoke casts it back to match.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import coil.compose.`UtilsKt$$ExternalSyntheticLambda1`

/**
 * Content lambda (id 0) or restart lambda (id 1) for the subtitle offset controls.
 */
class PlayerControlsKtExternalSyntheticLambda58 : Function2<Any?, Any?, Unit> {
    val lambdaId: Int
    val offsetMs: Long
    val onOffsetChange: Function1<Any?, Unit>
    val onReset: Function0<Unit>
    val onAdjust: Function1<Any?, Unit>
    val onDismiss: Function0<Unit>
    val focusRequester: FocusRequester

    /** The modifier for the restart lambda, or a second callback for the content lambda. */
    val extra: Any?

    constructor(
        offsetMs: Long,
        onOffsetChange: Function1<Any?, Unit>,
        onReset: Function0<Unit>,
        onAdjust: Function1<Any?, Unit>,
        onDismiss: Function0<Unit>,
        focusRequester: FocusRequester,
        modifier: Modifier,
        i: Int
    ) {
        // The Int argument is not read; choosing this overload is what sets lambdaId to 1.
        this.lambdaId = 1
        this.offsetMs = offsetMs
        this.onOffsetChange = onOffsetChange
        this.onReset = onReset
        this.onAdjust = onAdjust
        this.onDismiss = onDismiss
        this.focusRequester = focusRequester
        this.extra = modifier
    }

    constructor(
        offsetMs: Long,
        onOffsetChange: Function1<Any?, Unit>,
        onReset: Function0<Unit>,
        onAdjust: Function1<Any?, Unit>,
        onApply: Function1<Any?, Unit>,
        onDismiss: Function0<Unit>,
        focusRequester: FocusRequester
    ) {
        this.lambdaId = 0
        this.offsetMs = offsetMs
        this.onOffsetChange = onOffsetChange
        this.onReset = onReset
        this.onAdjust = onAdjust
        this.extra = onApply
        this.onDismiss = onDismiss
        this.focusRequester = focusRequester
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?, o1: Any?) {
        when (this.lambdaId) {
            0 -> {
                // The cast holds because lambdaId 0 is set only by the constructor that stores
                // onApply in extra.
                val onApply = this.extra as Function1<Any?, Unit>
                val composer = o as GapComposer
                val intValue = o1 as Int
                if (composer.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val adjust = this.onAdjust
                    // The remembered Function1 is keyed on onAdjust and onApply alone. It is
                    // rebuilt when either one changes, or on first composition when
                    // rememberedValue returns Composer.Empty; otherwise the same instance is
                    // passed down on each pass.
                    val changed = composer.changed(adjust) or composer.changed(onApply)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        remembered = `UtilsKt$$ExternalSyntheticLambda1`(adjust, onApply, 3)
                        composer.updateRememberedValue(remembered)
                    }
                    // The content body puts the remembered function in the adjust slot, passes a
                    // null modifier and uses flags 0.
                    SubtitleOffsetControls(this.offsetMs, this.onOffsetChange, this.onReset, remembered as Function1<Any?, Unit>, this.onDismiss, this.focusRequester, null, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                val modifier = this.extra as Modifier
                val composer2 = o as GapComposer
                val updateChangedFlags = Stack.updateChangedFlags(1)
                // The restart body instead passes onAdjust itself and the stored modifier, with
                // updateChangedFlags(1) as the flags.
                SubtitleOffsetControls(this.offsetMs, this.onOffsetChange, this.onReset, this.onAdjust, this.onDismiss, this.focusRequester, modifier, composer2, updateChangedFlags)
            }
        }
    }
}
