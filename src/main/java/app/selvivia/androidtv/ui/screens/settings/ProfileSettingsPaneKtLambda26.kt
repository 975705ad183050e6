/*
 * Draws one composable again on a new composer with the captured name, onSelect, onBack and
 * modifier. classId 0 draws NameDrillIn, and any other id draws AppLanguagePickerPane.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

class ProfileSettingsPaneKtLambda26(
    private val name: String,
    private val onSelect: (String) -> Unit,
    private val onBack: () -> Unit,
    private val modifier: Modifier,
    private val changed: Int,
    private val classId: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, changedArg: Int) {
        // Both branches pass changed through Stack.updateChangedFlags with its lowest bit set, so
        // a changed value of 0 goes in as 1.
        when (classId) {
            0 -> NameDrillIn(
                name,
                onSelect,
                onBack,
                modifier,
                composer,
                Stack.updateChangedFlags(changed or 1),
            )
            else -> AppLanguagePickerPane(
                name,
                onSelect,
                onBack,
                modifier,
                composer,
                Stack.updateChangedFlags(changed or 1),
            )
        }
    }
}
