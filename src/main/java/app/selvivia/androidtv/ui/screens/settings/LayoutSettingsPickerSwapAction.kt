/*
 * Passes prepareDetailPaneSwap an AppShellAction built on activePickerKey. classIds 0 to 3 map to
 * selectors 10, 6, 7 and 8, and any other classId maps to 9.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.shell.AppShellAction

class LayoutSettingsPickerSwapAction(
    private val prepareDetailPaneSwap: (() -> Unit) -> Unit,
    private val activePickerKey: MutableState<String?>,
    private val classId: Int,
) : () -> Unit {
    /**
     * Nothing is run directly; the AppShellAction is only handed over.
     */
    override fun invoke() {
        when (classId) {
            0 -> prepareDetailPaneSwap(
                AppShellAction(activePickerKey, 10),
            )

            1 -> prepareDetailPaneSwap(
                AppShellAction(activePickerKey, 6),
            )

            2 -> prepareDetailPaneSwap(
                AppShellAction(activePickerKey, 7),
            )

            3 -> prepareDetailPaneSwap(
                AppShellAction(activePickerKey, 8),
            )

            else -> prepareDetailPaneSwap(
                AppShellAction(activePickerKey, 9),
            )
        }
    }
}
