/*
 * Re-runs one of four settings-pane composables with the arguments captured when the instance was
 * created, taking the composer as its first parameter. classId 0 and 2 call DeviceSettingsPane, 1
 * calls CatalogsSettingsPane, 3 and 4 call InterfaceSettingsPane, and any other value calls
 * PlaybackSettingsPane. The second parameter is ignored, so the changed flags passed on come only
 * from the captured changedFlags.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

class DeviceSettingsPaneKtExternalSyntheticLambda2(
    val onBack: () -> Any?,
    val modifier: Modifier,
    val viewModel: SettingsViewModel,
    val entryFocusTrigger: Int,
    val restoredFocusKey: String?,
    val onFocusKeyChanged: (Any?) -> Any?,
    val onAction: (Any?) -> Any?,
    val changedFlags: Int,
    val classId: Int
) : (Any?, Any?) -> Any? {
    /**
     * composerValue must be a GapComposer, or the cast throws ClassCastException.
     */
    override fun invoke(composerValue: Any?, changedValue: Any?): Any? {
        val modifier: Modifier
        when (this.classId) {
            0, 2 -> {
                val composer = composerValue as GapComposer
                modifier = this.modifier
                // changedFlags or 1 sets the lowest bit of the captured flags before
                // Stack.updateChangedFlags. Every branch uses the same expression.
                DeviceSettingsPane(this.onBack, modifier, this.viewModel, this.entryFocusTrigger, this.restoredFocusKey, this.onFocusKeyChanged, this.onAction, composer, Stack.updateChangedFlags(this.changedFlags or 1))
            }
            1 -> {
                val composer = composerValue as GapComposer
                modifier = this.modifier
                CatalogsSettingsPane(this.onBack, modifier, this.viewModel, this.entryFocusTrigger, this.restoredFocusKey, this.onFocusKeyChanged, this.onAction, composer, Stack.updateChangedFlags(this.changedFlags or 1))
            }
            3, 4 -> {
                val composer = composerValue as GapComposer
                modifier = this.modifier
                InterfaceSettingsPane(this.onBack, modifier, this.viewModel, this.entryFocusTrigger, this.restoredFocusKey, this.onFocusKeyChanged, this.onAction, composer, Stack.updateChangedFlags(this.changedFlags or 1))
            }
            else -> {
                val composer = composerValue as GapComposer
                modifier = this.modifier
                PlaybackSettingsPane(this.onBack, modifier, this.viewModel, this.entryFocusTrigger, this.restoredFocusKey, this.onFocusKeyChanged, this.onAction, composer, Stack.updateChangedFlags(this.changedFlags or 1))
            }
        }
        return Unit
    }
}
