/*
 * Draws one slider row of the device settings list per call. classId chooses between the maximum
 * bitrate row (0) and the stream timeout row (any other value). Each branch reads the current
 * number from valueState and loads its title and description. It then passes SettingSliderRow a
 * SettingsViewModel setter, a range, a formatter built from context and an onFocused callback
 * wrapping onFocusKeyChanged; the setter, formatter and callback are cached in the composer's
 * remembered slots. settingFocusRequester is attached only when pendingFocusKey names the row,
 * which lets a focus restore land on it.
 */
package app.selvivia.androidtv.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.DpKt
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.SelviViaAppKtExternalSyntheticLambda105
import app.selvivia.androidtv.ui.util.ContentAdvisoryTextKtExternalSyntheticLambda0
import kotlin.ranges.IntRange

/**
 * valueState is read as a Number, so it must hold a numeric value. pendingFocusKey must hold a
 * String or null.
 */
class DeviceSettingsPaneKtExternalSyntheticLambda6(
    val viewModel: SettingsViewModel,
    val settingFocusRequester: FocusRequester,
    val context: Context,
    val onBack: () -> Any?,
    val onFocusKeyChanged: (Any?) -> Any?,
    val valueState: State<*>,
    val pendingFocusKey: MutableState<Any?>,
    val classId: Int
) : (Any?, Any?, Any?) -> Any? {
    /**
     * itemScope is not used, and changedValue carries the changed bits for this call.
     */
    override fun invoke(itemScope: Any?, composerValue: Any?, changedValue: Any?): Any? {
        when (this.classId) {
            0 -> {
                val composer = composerValue as GapComposer
                val changed = changedValue as Int
                // When shouldExecute returns false, the body is skipped and skipToGroupEnd keeps
                // the composer's groups aligned.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val title = DpKt.stringResource(R.string.device_max_bitrate, composer)
                    val description = DpKt.stringResource(R.string.device_max_bitrate_desc, composer)
                    // toInt truncates any fraction, so a stored 20.7 is shown as 20.
                    val intValue = (this.valueState.value as Number).toInt()
                    val model = this.viewModel
                    val changedInstance = composer.changedInstance(model)
                    // Remembered slots are read by position, so the three rememberedValue reads in
                    // this branch must stay in the same order on every composition.
                    var onValueChange = composer.rememberedValue()
                    val empty = Composer.Empty
                    // The setter reference is rebuilt only when a different SettingsViewModel
                    // instance arrives or the slot still holds Composer.Empty. Otherwise the
                    // stored reference is reused across recompositions.
                    if (changedInstance || onValueChange === empty) {
                        onValueChange = model::setMaxBitrateMbps
                        composer.updateRememberedValue(onValueChange)
                    }
                    // IntRange includes both ends, so the bitrate range covers 2 through 102.
                    val range = IntRange(2, 102)
                    // Only the row whose key equals pendingFocusKey gets the requester. With a
                    // null or different key it gets null, so a restore request cannot land here.
                    val requester = if (this.pendingFocusKey.value as String? == "max_bitrate") this.settingFocusRequester else null
                    val context = this.context
                    val changedContext = composer.changedInstance(context)
                    var formatter = composer.rememberedValue()
                    // The formatter is rebuilt only when the Context instance changes.
                    if (changedContext || formatter === empty) {
                        formatter = ContentAdvisoryTextKtExternalSyntheticLambda0(context, 6)
                        composer.updateRememberedValue(formatter)
                    }
                    val onFocusKeyChanged = this.onFocusKeyChanged
                    // changed compares the callback by equality, whereas changedInstance on the
                    // ViewModel and Context compares identity.
                    val changedCallback = composer.changed(onFocusKeyChanged)
                    var onFocused = composer.rememberedValue()
                    if (changedCallback || onFocused === empty) {
                        // Variant 0 reports max_bitrate, the same string tested above when
                        // choosing the requester.
                        onFocused = DeviceSettingsPaneKtExternalSyntheticLambda27(0, onFocusKeyChanged)
                        composer.updateRememberedValue(onFocused)
                    }
                    SettingSliderRow(
                        title,
                        intValue,
                        onValueChange as (Any?) -> Any?,
                        range,
                        null,
                        description,
                        2,
                        formatter as (Any?) -> Any?,
                        80,
                        requester,
                        this.onBack,
                        false,
                        onFocused as () -> Any?,
                        composer,
                        102236160,
                        26640
                    )
                } else {
                    // A skipped composition leaves the row as it was last drawn.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val composer = composerValue as GapComposer
                val changed = changedValue as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Same structure for the stream timeout row, whose focus key is
                    // stream_timeout.
                    val title = DpKt.stringResource(R.string.device_stream_timeout, composer)
                    val description = DpKt.stringResource(R.string.device_stream_timeout_desc, composer)
                    val intValue = (this.valueState.value as Number).toInt()
                    val model = this.viewModel
                    val changedInstance = composer.changedInstance(model)
                    var onValueChange = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (changedInstance || onValueChange === empty) {
                        onValueChange = model::setStreamTimeoutSeconds
                        composer.updateRememberedValue(onValueChange)
                    }
                    // The timeout range covers 5 through 300, both ends included.
                    val range = IntRange(5, 300)
                    val requester = if (this.pendingFocusKey.value as String? == "stream_timeout") this.settingFocusRequester else null
                    val context = this.context
                    val changedContext = composer.changedInstance(context)
                    var formatter = composer.rememberedValue()
                    if (changedContext || formatter === empty) {
                        formatter = ContentAdvisoryTextKtExternalSyntheticLambda0(context, 5)
                        composer.updateRememberedValue(formatter)
                    }
                    val onFocusKeyChanged = this.onFocusKeyChanged
                    val changedCallback = composer.changed(onFocusKeyChanged)
                    var onFocused = composer.rememberedValue()
                    if (changedCallback || onFocused === empty) {
                        // Here the onFocused callback is built by
                        // SelviViaAppKtExternalSyntheticLambda105 with argument 25, not by
                        // DeviceSettingsPaneKtExternalSyntheticLambda27.
                        onFocused = SelviViaAppKtExternalSyntheticLambda105(25, onFocusKeyChanged)
                        composer.updateRememberedValue(onFocused)
                    }
                    SettingSliderRow(
                        title,
                        intValue,
                        onValueChange as (Any?) -> Any?,
                        range,
                        null,
                        description,
                        1,
                        formatter as (Any?) -> Any?,
                        80,
                        requester,
                        this.onBack,
                        false,
                        onFocused as () -> Any?,
                        composer,
                        102236160,
                        26640
                    )
                } else {
                    // As in branch 0, skipping keeps the composer's group structure intact.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
