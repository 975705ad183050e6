/*
 * Stores every argument of a settings category row and, when invoked during composition, renders
 * SettingsCategoryRow with them, so a row call can be kept and run later.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

private class SettingsCategoryRowLambda(
    private val category: SettingsCategory,
    private val isFirst: Boolean,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val focusRequester: FocusRequester?,
    private val onMove: ((Int) -> Unit)?,
    private val onLongClick: (() -> Unit)?,
    private val isLast: Boolean,
    private val isSelected: Boolean,
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed by position, so their order must match SettingsCategoryRow's
        // parameters. Swapping the adjacent isLast and isSelected Booleans would still compile.
        SettingsCategoryRow(
            category,
            isFirst,
            onClick,
            modifier,
            focusRequester,
            onMove,
            onLongClick,
            isLast,
            isSelected,
        )
    }
}
