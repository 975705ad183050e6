/*
 * Draws one of six playback slider setting rows as the body of a three-argument composable lambda,
 * with the integer passed at construction choosing the row. invoke takes the Composer from its
 * second argument and the change flags from its third. It then either skips the group or builds
 * that row's title, optional description, fixed integer range, a remembered value-label function
 * and a remembered reset callback. All of these go to SettingSliderRow together with the stored
 * current value, change callback and focus callback. A shared FocusRequester is forwarded only to
 * the row whose key equals the stored focus key, so the same instance can be handed to every row
 * while only one row receives it.
 */
package app.selvivia.androidtv.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.DpKt
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.screens.search.`SearchScreenKt$$ExternalSyntheticLambda7`
import app.selvivia.androidtv.ui.util.`ContentAdvisoryTextKt$$ExternalSyntheticLambda0`

// Lazy list item content for the playback slider settings; `$r8$classId` selects which row is shown.
class `PlaybackSettingsPaneKt$$ExternalSyntheticLambda45` : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Picks the branch in invoke: 0 through 4 select specific rows, and every other value,
     * including negatives, falls to the else branch.
     */
    @JvmField val `$r8$classId`: Int
    /**
     * Current slider value, passed unchanged as the second argument of SettingSliderRow in every
     * branch.
     */
    @JvmField val `f$0`: Int
    /**
     * Passed as the third argument of SettingSliderRow in every branch.
     */
    @JvmField val `f$1`: Function1<Any?, Any?>
    /**
     * Compared for exact equality against each branch's key string. A null key, or one that
     * matches no branch, means no row gets the requester.
     */
    @JvmField val `f$2`: String?
    @JvmField val `f$3`: FocusRequester?
    @JvmField val `f$4`: Function0<Any?>
    /**
     * Not passed to SettingSliderRow itself. It is captured only by the remembered reset lambda,
     * and it is also the value whose change forces that lambda to be rebuilt.
     */
    @JvmField val `f$5`: Function1<Any?, Any?>

    /**
     * Both constructors fill the same seven fields and differ only in parameter order, so callers
     * may use either form.
     */
    constructor(
        value: Int,
        onValueChange: Function1<Any?, Any?>,
        focusKey: String?,
        focusRequester: FocusRequester?,
        onFocused: Function0<Any?>,
        onSettingChange: Function1<Any?, Any?>,
        classId: Int
    ) {
        `$r8$classId` = classId
        `f$0` = value
        `f$1` = onValueChange
        `f$2` = focusKey
        `f$3` = focusRequester
        `f$4` = onFocused
        `f$5` = onSettingChange
    }

    constructor(
        focusKey: String?,
        focusRequester: FocusRequester?,
        value: Int,
        onValueChange: Function1<Any?, Any?>,
        onFocused: Function0<Any?>,
        onSettingChange: Function1<Any?, Any?>,
        classId: Int
    ) {
        `$r8$classId` = classId
        `f$2` = focusKey
        `f$3` = focusRequester
        `f$0` = value
        `f$1` = onValueChange
        `f$4` = onFocused
        `f$5` = onSettingChange
    }

    /**
     * Always returns Unit. The first argument is never read, and the casts of the second and third
     * arguments throw if they are not a GapComposer and an Int.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (`$r8$classId`) {
            0 -> {
                val composer = p2 as GapComposer
                val flags = p3 as Int
                // With flags equal to 16, the masked value 0x11 gives 16, so the second argument
                // is false and the first is 0. With flags equal to 17, both bits are set, so the
                // second argument is true and the first is 1.
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val context = composer.consume(LocalContext) as Context
                    val title = DpKt.stringResource(R.string.playback_stream_fallback_delay, composer)
                    // The slider bounds for this row are 0 to 10 inclusive, eleven integer
                    // positions.
                    val range = IntRange(0, 10)
                    // rememberedValue reads slots by position, so each branch must read the label
                    // slot and then the reset slot in the same order on every composition.
                    // Reordering or conditionally skipping one read would hand back the wrong
                    // cached object.
                    val changedInstance = composer.changedInstance(context)
                    var rememberedLabel = composer.rememberedValue()
                    val empty = Composer.Empty
                    // The label function captures the Context, so it is rebuilt when the Context
                    // instance changes as well as on first composition, when the slot still holds
                    // Composer.Empty.
                    if (changedInstance || rememberedLabel === empty) {
                        rememberedLabel = `ContentAdvisoryTextKt$$ExternalSyntheticLambda0`(context, 9)
                        composer.updateRememberedValue(rememberedLabel)
                    }
                    val valueLabel = rememberedLabel as Function1<Any?, Any?>
                    // For example, when `f$2` is "stream_fallback_delay" this row receives `f$3`.
                    // For any other key this row passes null, so it does not take the requester.
                    val requester = if (`f$2` == "stream_fallback_delay") `f$3` else null
                    val onSettingChange = `f$5`
                    val changed = composer.changed(onSettingChange)
                    var rememberedReset = composer.rememberedValue()
                    // The reset lambda is rebuilt only when `f$5` compares as changed or the slot
                    // is still empty. Otherwise the cached lambda is reused, even if the outer
                    // lambda was recreated.
                    if (changed || rememberedReset === empty) {
                        rememberedReset = `ProfileSettingsPaneKt$$ExternalSyntheticLambda1`(15, onSettingChange)
                        composer.updateRememberedValue(rememberedReset)
                    }
                    val onReset = rememberedReset as Function0<Any?>
                    // The reset lambda is passed as onReset, which is distinct from `f$1`. This
                    // branch passes no description (null) and uses the literals 1 and 0 that
                    // branches 1, 2 and the else branch also use.
                    SettingSliderRow(title, `f$0`, `f$1`, range, null, null, 1, valueLabel, 0, requester, `f$4`,
                        false, onReset, composer, 1572864, 26928)
                } else {
                    // Taken when shouldExecute returns false. The group's previous output is kept,
                    // and neither remembered slot is read or written.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val title = DpKt.stringResource(R.string.misc_continue_watching_threshold, composer)
                    val description = DpKt.stringResource(R.string.misc_continue_watching_threshold_desc, composer)
                    // A 0 to 100 range, shared with branch 2.
                    val range = IntRange(0, 100)
                    val requester = if (`f$2` == "in_progress_percent") `f$3` else null
                    var rememberedLabel = composer.rememberedValue()
                    val empty = Composer.Empty
                    // The label here takes only an integer, with no Context, so it is created
                    // once, on first composition, and never invalidated afterwards.
                    if (rememberedLabel === empty) {
                        rememberedLabel = `SearchScreenKt$$ExternalSyntheticLambda7`(6)
                        composer.updateRememberedValue(rememberedLabel)
                    }
                    val valueLabel = rememberedLabel as Function1<Any?, Any?>
                    val onSettingChange = `f$5`
                    val changed = composer.changed(onSettingChange)
                    var rememberedReset = composer.rememberedValue()
                    if (changed || rememberedReset === empty) {
                        // This factory and its argument 18 differ from the branches that use the
                        // ProfileSettingsPaneKt factory. Like theirs, the resulting lambda
                        // captures `f$5`.
                        rememberedReset = `DeviceSettingsPaneKt$$ExternalSyntheticLambda27`(18, onSettingChange)
                        composer.updateRememberedValue(rememberedReset)
                    }
                    val onReset = rememberedReset as Function0<Any?>
                    // Unlike branch 0, a description string is passed in the sixth position, and
                    // the trailing flag integers differ accordingly.
                    SettingSliderRow(title, `f$0`, `f$1`, range, null, description, 1, valueLabel, 0, requester, `f$4`,
                        false, onReset, composer, 14155776, 26896)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val title = DpKt.stringResource(R.string.misc_watched_threshold, composer)
                    val description = DpKt.stringResource(R.string.misc_watched_threshold_desc, composer)
                    val range = IntRange(0, 100)
                    // Only the key "watched_percent" routes the requester here. Branch 1 checks
                    // "in_progress_percent", so the two percentage rows never both receive the
                    // requester.
                    val requester = if (`f$2` == "watched_percent") `f$3` else null
                    var rememberedLabel = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (rememberedLabel === empty) {
                        // Same factory as branch 1 but with argument 5 instead of 6. The label is
                        // still remembered only on first composition.
                        rememberedLabel = `SearchScreenKt$$ExternalSyntheticLambda7`(5)
                        composer.updateRememberedValue(rememberedLabel)
                    }
                    val valueLabel = rememberedLabel as Function1<Any?, Any?>
                    val onSettingChange = `f$5`
                    val changed = composer.changed(onSettingChange)
                    var rememberedReset = composer.rememberedValue()
                    if (changed || rememberedReset === empty) {
                        rememberedReset = `DeviceSettingsPaneKt$$ExternalSyntheticLambda27`(12, onSettingChange)
                        composer.updateRememberedValue(rememberedReset)
                    }
                    val onReset = rememberedReset as Function0<Any?>
                    SettingSliderRow(title, `f$0`, `f$1`, range, null, description, 1, valueLabel, 0, requester, `f$4`,
                        false, onReset, composer, 14155776, 26896)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            3 -> {
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val context = composer.consume(LocalContext) as Context
                    val title = DpKt.stringResource(R.string.playback_still_watching, composer)
                    val description = DpKt.stringResource(R.string.playback_still_watching_desc, composer)
                    // Same 0 to 10 range as branch 0, but this row also carries a description.
                    val range = IntRange(0, 10)
                    val requester = if (`f$2` == "still_watching_threshold") `f$3` else null
                    val changedInstance = composer.changedInstance(context)
                    var rememberedLabel = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (changedInstance || rememberedLabel === empty) {
                        // Rebuilt on a Context change, like branch 0, but the factory receives 8
                        // instead of 9.
                        rememberedLabel = `ContentAdvisoryTextKt$$ExternalSyntheticLambda0`(context, 8)
                        composer.updateRememberedValue(rememberedLabel)
                    }
                    val valueLabel = rememberedLabel as Function1<Any?, Any?>
                    val onSettingChange = `f$5`
                    val changed = composer.changed(onSettingChange)
                    var rememberedReset = composer.rememberedValue()
                    if (changed || rememberedReset === empty) {
                        rememberedReset = `ProfileSettingsPaneKt$$ExternalSyntheticLambda1`(13, onSettingChange)
                        composer.updateRememberedValue(rememberedReset)
                    }
                    val onReset = rememberedReset as Function0<Any?>
                    // This is the only branch that passes 110 in the ninth position where the
                    // other branches pass 0, and its last two flag integers differ from all other
                    // branches.
                    SettingSliderRow(title, `f$0`, `f$1`, range, null, description, 1, valueLabel, 110, requester, `f$4`,
                        false, onReset, composer, 102236160, 26640)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            4 -> {
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val context = composer.consume(LocalContext) as Context
                    val title = DpKt.stringResource(R.string.playback_next_video_popup, composer)
                    // The widest range in this file, 0 to 120 inclusive.
                    val range = IntRange(0, 120)
                    val changedInstance = composer.changedInstance(context)
                    var rememberedLabel = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (changedInstance || rememberedLabel === empty) {
                        rememberedLabel = `ContentAdvisoryTextKt$$ExternalSyntheticLambda0`(context, 10)
                        composer.updateRememberedValue(rememberedLabel)
                    }
                    val valueLabel = rememberedLabel as Function1<Any?, Any?>
                    // Receives the requester only when `f$2` equals "next_video_popup_duration".
                    val requester = if (`f$2` == "next_video_popup_duration") `f$3` else null
                    val onSettingChange = `f$5`
                    val changed = composer.changed(onSettingChange)
                    var rememberedReset = composer.rememberedValue()
                    if (changed || rememberedReset === empty) {
                        rememberedReset = `ProfileSettingsPaneKt$$ExternalSyntheticLambda1`(16, onSettingChange)
                        composer.updateRememberedValue(rememberedReset)
                    }
                    val onReset = rememberedReset as Function0<Any?>
                    // This is the only branch that passes 5 in the seventh position where the
                    // others pass 1. Otherwise its arguments follow branch 0, with no description.
                    SettingSliderRow(title, `f$0`, `f$1`, range, null, null, 5, valueLabel, 0, requester, `f$4`,
                        false, onReset, composer, 1572864, 26928)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                // Reached for every `$r8$classId` outside 0 to 4. It draws a 0 to 60 row keyed
                // "autoplay_trailer_delay".
                val composer = p2 as GapComposer
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val context = composer.consume(LocalContext) as Context
                    val title = DpKt.stringResource(R.string.playback_autoplay_trailer_delay, composer)
                    val range = IntRange(0, 60)
                    val changedInstance = composer.changedInstance(context)
                    var rememberedLabel = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (changedInstance || rememberedLabel === empty) {
                        // The factory argument 7 distinguishes this label from branch 0 (9),
                        // branch 3 (8) and branch 4 (10). Like them, it is rebuilt when the
                        // Context changes.
                        rememberedLabel = `ContentAdvisoryTextKt$$ExternalSyntheticLambda0`(context, 7)
                        composer.updateRememberedValue(rememberedLabel)
                    }
                    val valueLabel = rememberedLabel as Function1<Any?, Any?>
                    val requester = if (`f$2` == "autoplay_trailer_delay") `f$3` else null
                    val onSettingChange = `f$5`
                    val changed = composer.changed(onSettingChange)
                    var rememberedReset = composer.rememberedValue()
                    if (changed || rememberedReset === empty) {
                        // The reset lambda uses argument 3 with the same factory as branches 0, 3
                        // and 4, and it is cached until `f$5` changes.
                        rememberedReset = `ProfileSettingsPaneKt$$ExternalSyntheticLambda1`(3, onSettingChange)
                        composer.updateRememberedValue(rememberedReset)
                    }
                    val onReset = rememberedReset as Function0<Any?>
                    SettingSliderRow(title, `f$0`, `f$1`, range, null, null, 1, valueLabel, 0, requester, `f$4`,
                        false, onReset, composer, 1572864, 26928)
                } else {
                    // As in every branch, skipping leaves the previously composed row in place
                    // without reading either remembered slot.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
