/*
 * Draws one toggle row of the device settings list per call. classId chooses among
 * match_frame_rate (0), map_dv7_to_hevc (1), strip_hdr10_plus (2), filter_dv (3) and
 * tunneled_playback (any other value). Every branch follows the same steps: skip if the composer
 * allows, load the strings, read the current Boolean from valueState, remember a SettingsViewModel
 * setter reference as the toggle handler, attach settingFocusRequester only when pendingFocusKey
 * names the row, remember an onFocused callback around onFocusKeyChanged, and call
 * SettingToggleRow. Branches 0 and 4 also pass a shared warning string; the others pass null in
 * that position.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.DpKt
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.SelviViaAppKtExternalSyntheticLambda105

/**
 * valueState must hold a non-null Boolean, since each branch casts it with as Boolean.
 * pendingFocusKey must hold a String or null.
 */
class DeviceSettingsPaneKtExternalSyntheticLambda8(
    val viewModel: SettingsViewModel,
    val settingFocusRequester: FocusRequester,
    val onBack: () -> Any?,
    val onFocusKeyChanged: (Any?) -> Any?,
    val valueState: State<*>,
    val pendingFocusKey: MutableState<Any?>,
    val classId: Int
) : (Any?, Any?, Any?) -> Any? {
    /**
     * itemScope is ignored. composerValue must be a GapComposer and changedValue an Int, or the
     * casts throw.
     */
    override fun invoke(itemScope: Any?, composerValue: Any?, changedValue: Any?): Any? {
        when (this.classId) {
            0 -> {
                val composer = composerValue as GapComposer
                val changed = changedValue as Int
                // A false result from shouldExecute skips the row and calls skipToGroupEnd,
                // leaving the row as last drawn.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val title = DpKt.stringResource(R.string.playback_match_frame_rate, composer)
                    val description = DpKt.stringResource(R.string.playback_match_frame_rate_desc, composer)
                    // The warning text device_setting_warning_unexpected_behavior is loaded only
                    // in branches 0 and 4, and it goes to SettingToggleRow as the sixth argument.
                    val warning = DpKt.stringResource(R.string.device_setting_warning_unexpected_behavior, composer)
                    val checked = this.valueState.value as Boolean
                    val model = this.viewModel
                    val changedInstance = composer.changedInstance(model)
                    // The first remembered slot holds the toggle handler. Because slots are
                    // positional, this read and the one for onFocused must keep their order.
                    var onToggle = composer.rememberedValue()
                    val empty = Composer.Empty
                    // The setMatchFrameRate reference is stored again only when the
                    // SettingsViewModel instance changes or the slot still holds Composer.Empty,
                    // so recompositions reuse one handler object.
                    if (changedInstance || onToggle === empty) {
                        val reference = model::setMatchFrameRate
                        composer.updateRememberedValue(reference)
                        onToggle = reference
                    }
                    // Only when pendingFocusKey equals match_frame_rate does this row take
                    // settingFocusRequester, the requester used to restore focus to a named row;
                    // any other key leaves it null.
                    val requester = if (this.pendingFocusKey.value as String? == "match_frame_rate") this.settingFocusRequester else null
                    val onFocusKeyChanged = this.onFocusKeyChanged
                    // changed compares onFocusKeyChanged by equality, so an equal callback keeps
                    // the remembered onFocused.
                    val changedCallback = composer.changed(onFocusKeyChanged)
                    var onFocused = composer.rememberedValue()
                    if (changedCallback || onFocused === empty) {
                        // onFocused wraps onFocusKeyChanged through
                        // SelviViaAppKtExternalSyntheticLambda105 with argument 23. The five
                        // branches use 23, 26, 27, 29 and 22 respectively.
                        onFocused = SelviViaAppKtExternalSyntheticLambda105(23, onFocusKeyChanged)
                        composer.updateRememberedValue(onFocused)
                    }
                    SettingToggleRow(
                        title,
                        checked,
                        onToggle as (Any?) -> Any?,
                        null,
                        description,
                        warning,
                        requester,
                        this.onBack,
                        onFocused as () -> Any?,
                        false,
                        false,
                        composer,
                        0,
                        0,
                        7688
                    )
                } else {
                    // Skipping leaves the composer's groups aligned and the row unchanged.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val composer = composerValue as GapComposer
                val changed = changedValue as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Branch 1 draws the map_dv7_to_hevc row without a warning string.
                    val title = DpKt.stringResource(R.string.device_map_dv7_to_hevc, composer)
                    val description = DpKt.stringResource(R.string.device_map_dv7_to_hevc_desc, composer)
                    val checked = this.valueState.value as Boolean
                    val model = this.viewModel
                    val changedInstance = composer.changedInstance(model)
                    var onToggle = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (changedInstance || onToggle === empty) {
                        // The handler is the setMapDv7ToHevc reference, rebuilt only for a new
                        // SettingsViewModel instance or an empty slot.
                        val reference = model::setMapDv7ToHevc
                        composer.updateRememberedValue(reference)
                        onToggle = reference
                    }
                    // The requester is attached only when pendingFocusKey is exactly
                    // map_dv7_to_hevc.
                    val requester = if (this.pendingFocusKey.value as String? == "map_dv7_to_hevc") this.settingFocusRequester else null
                    val onFocusKeyChanged = this.onFocusKeyChanged
                    val changedCallback = composer.changed(onFocusKeyChanged)
                    var onFocused = composer.rememberedValue()
                    if (changedCallback || onFocused === empty) {
                        onFocused = SelviViaAppKtExternalSyntheticLambda105(26, onFocusKeyChanged)
                        composer.updateRememberedValue(onFocused)
                    }
                    // Null is passed where branches 0 and 4 pass the warning.
                    SettingToggleRow(
                        title,
                        checked,
                        onToggle as (Any?) -> Any?,
                        null,
                        description,
                        null,
                        requester,
                        this.onBack,
                        onFocused as () -> Any?,
                        false,
                        false,
                        composer,
                        0,
                        0,
                        7720
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                val composer = composerValue as GapComposer
                val changed = changedValue as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Branch 2 repeats the same steps for the strip_hdr10_plus row, again with no
                    // warning.
                    val title = DpKt.stringResource(R.string.device_strip_hdr10_plus, composer)
                    val description = DpKt.stringResource(R.string.device_strip_hdr10_plus_desc, composer)
                    val checked = this.valueState.value as Boolean
                    val model = this.viewModel
                    val changedInstance = composer.changedInstance(model)
                    var onToggle = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (changedInstance || onToggle === empty) {
                        // setStripHdr10Plus becomes the toggle handler, cached like the other
                        // branches.
                        val reference = model::setStripHdr10Plus
                        composer.updateRememberedValue(reference)
                        onToggle = reference
                    }
                    // The focus key compared here is strip_hdr10_plus.
                    val requester = if (this.pendingFocusKey.value as String? == "strip_hdr10_plus") this.settingFocusRequester else null
                    val onFocusKeyChanged = this.onFocusKeyChanged
                    val changedCallback = composer.changed(onFocusKeyChanged)
                    var onFocused = composer.rememberedValue()
                    if (changedCallback || onFocused === empty) {
                        onFocused = SelviViaAppKtExternalSyntheticLambda105(27, onFocusKeyChanged)
                        composer.updateRememberedValue(onFocused)
                    }
                    SettingToggleRow(
                        title,
                        checked,
                        onToggle as (Any?) -> Any?,
                        null,
                        description,
                        null,
                        requester,
                        this.onBack,
                        onFocused as () -> Any?,
                        false,
                        false,
                        composer,
                        0,
                        0,
                        7720
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            3 -> {
                val composer = composerValue as GapComposer
                val changed = changedValue as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Branch 3 draws the filter_dv row with no warning.
                    val title = DpKt.stringResource(R.string.device_filter_dv, composer)
                    val description = DpKt.stringResource(R.string.device_filter_dv_desc, composer)
                    val checked = this.valueState.value as Boolean
                    val model = this.viewModel
                    val changedInstance = composer.changedInstance(model)
                    var onToggle = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (changedInstance || onToggle === empty) {
                        // The setter name setFilterDvWithoutFallback differs from the row key
                        // filter_dv, so the key and the setter have to be matched by hand.
                        val reference = model::setFilterDvWithoutFallback
                        composer.updateRememberedValue(reference)
                        onToggle = reference
                    }
                    // The requester is attached only when pendingFocusKey is exactly filter_dv.
                    val requester = if (this.pendingFocusKey.value as String? == "filter_dv") this.settingFocusRequester else null
                    val onFocusKeyChanged = this.onFocusKeyChanged
                    val changedCallback = composer.changed(onFocusKeyChanged)
                    var onFocused = composer.rememberedValue()
                    if (changedCallback || onFocused === empty) {
                        onFocused = SelviViaAppKtExternalSyntheticLambda105(29, onFocusKeyChanged)
                        composer.updateRememberedValue(onFocused)
                    }
                    SettingToggleRow(
                        title,
                        checked,
                        onToggle as (Any?) -> Any?,
                        null,
                        description,
                        null,
                        requester,
                        this.onBack,
                        onFocused as () -> Any?,
                        false,
                        false,
                        composer,
                        0,
                        0,
                        7720
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val composer = composerValue as GapComposer
                val changed = changedValue as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Every classId other than 0 to 3 draws the tunneled_playback row, which
                    // carries the warning string like branch 0.
                    val title = DpKt.stringResource(R.string.device_tunneled_playback, composer)
                    val description = DpKt.stringResource(R.string.device_tunneled_playback_desc, composer)
                    val warning = DpKt.stringResource(R.string.device_setting_warning_unexpected_behavior, composer)
                    val checked = this.valueState.value as Boolean
                    val model = this.viewModel
                    val changedInstance = composer.changedInstance(model)
                    var onToggle = composer.rememberedValue()
                    val empty = Composer.Empty
                    if (changedInstance || onToggle === empty) {
                        // The handler is the setTunneledPlayback reference, reused until the
                        // SettingsViewModel instance changes.
                        val reference = model::setTunneledPlayback
                        composer.updateRememberedValue(reference)
                        onToggle = reference
                    }
                    // The requester is attached only when pendingFocusKey is exactly
                    // tunneled_playback.
                    val requester = if (this.pendingFocusKey.value as String? == "tunneled_playback") this.settingFocusRequester else null
                    val onFocusKeyChanged = this.onFocusKeyChanged
                    val changedCallback = composer.changed(onFocusKeyChanged)
                    var onFocused = composer.rememberedValue()
                    if (changedCallback || onFocused === empty) {
                        onFocused = SelviViaAppKtExternalSyntheticLambda105(22, onFocusKeyChanged)
                        composer.updateRememberedValue(onFocused)
                    }
                    // The warning is passed in the same position as in branch 0.
                    SettingToggleRow(
                        title,
                        checked,
                        onToggle as (Any?) -> Any?,
                        null,
                        description,
                        warning,
                        requester,
                        this.onBack,
                        onFocused as () -> Any?,
                        false,
                        false,
                        composer,
                        0,
                        0,
                        7688
                    )
                } else {
                    // A skipped composition leaves this row as last drawn.
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
