/*
 * Holds a composable's arguments and, when invoked with a Composer, calls AddonsSettingsPane if
 * classId is 0 and SettingSectionHeader for any other value, passing the same profile key and
 * modifier to either.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

class AddonsSettingsPaneLambda(
    private val profileKey: String,
    private val modifier: Modifier,
    private val changed: Int,
    private val classId: Int,
) : (Composer, Int) -> Unit {
    /**
     * The Int argument is ignored; the flags passed on are the captured changed value with bit 1
     * set, run through updateChangedFlags.
     */
    override fun invoke(
        composer: Composer,
        unused: Int,
    ) {
        when (classId) {
            0 -> {
                AddonsSettingsPane(
                    profileKey,
                    modifier,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }

            else -> {
                SettingSectionHeader(
                    profileKey,
                    modifier,
                    composer,
                    updateChangedFlags(changed or 1),
                )
            }
        }
    }
}
