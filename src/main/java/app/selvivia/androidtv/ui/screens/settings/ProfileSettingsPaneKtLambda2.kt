/*
 * Calls ProfileSettingsPane again on a new composer with the exact profile, callbacks, modifier,
 * tab index, title and flag words captured at construction. This lets the pane be drawn again
 * later with the same inputs.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

import app.selvivia.androidtv.domain.model.Profile

class ProfileSettingsPaneKtLambda2(
    private val profile: Profile,
    private val onProfileChange: (Profile) -> Unit,
    private val content: (GapComposer, Int) -> Unit,
    private val onNameChange: (String) -> Unit,
    private val onAvatarChange: (String) -> Unit,
    private val onRemove: () -> Unit,
    private val modifier: Modifier,
    private val tabIndex: Int,
    private val title: String,
    private val onPinChange: (String) -> Unit,
    private val onColorChange: (Long) -> Unit,
    private val changed: Int,
    private val changed1: Int,
    private val defaultMask: Int,
    private val classId: Int,
) : Function2<GapComposer, Int, Unit> {
    /**
     * The call does not depend on classId, because ids 0 to 4 and all other ids make the same
     * call.
     */
    override fun invoke(composer: GapComposer, changedArg: Int) {
        when (classId) {
            // changed goes through Stack.updateChangedFlags with its lowest bit set, so 4 becomes
            // 5 and 5 stays 5. changed1 goes through the same function without that bit, and
            // defaultMask is passed unchanged.
            0, 1, 2, 3, 4 -> ProfileSettingsPane(
                profile,
                onProfileChange,
                content,
                onNameChange,
                onAvatarChange,
                onRemove,
                modifier,
                tabIndex,
                title,
                onPinChange,
                onColorChange,
                composer,
                Stack.updateChangedFlags(changed or 1),
                Stack.updateChangedFlags(changed1),
                defaultMask,
            )
            else -> ProfileSettingsPane(
                profile,
                onProfileChange,
                content,
                onNameChange,
                onAvatarChange,
                onRemove,
                modifier,
                tabIndex,
                title,
                onPinChange,
                onColorChange,
                composer,
                Stack.updateChangedFlags(changed or 1),
                Stack.updateChangedFlags(changed1),
                defaultMask,
            )
        }
    }
}
