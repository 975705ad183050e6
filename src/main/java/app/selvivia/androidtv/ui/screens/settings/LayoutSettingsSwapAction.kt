/*
 * Forwards to prepareDetailPaneSwap a PlayerScreenAction holding activePickerKey, pendingFocusKey
 * and focusRestoreTrigger. classId 0 builds selector 4, classId 1 builds 2, and any other value
 * builds 6.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.ui.screens.PlayerScreenAction

class LayoutSettingsSwapAction(
    private val prepareDetailPaneSwap: (() -> Unit) -> Unit,
    private val activePickerKey: MutableState<String?>,
    private val pendingFocusKey: MutableState<String?>,
    private val focusRestoreTrigger: MutableIntState,
    private val classId: Int,
) : () -> Unit {
    /**
     * These are the same three state holders that LayoutSettingsPickerCallback passes with
     * selectors 3, 1 and 5; this class only adds selectors 4, 2 and 6. Each call builds a new
     * action instead of reusing one.
     */
    override fun invoke() {
        when (classId) {
            0 -> prepareDetailPaneSwap(
                PlayerScreenAction(
                    activePickerKey = activePickerKey,
                    pendingFocusKey = pendingFocusKey,
                    focusRestoreTrigger = focusRestoreTrigger,
                    classId = 4,
                ),
            )

            1 -> prepareDetailPaneSwap(
                PlayerScreenAction(
                    activePickerKey = activePickerKey,
                    pendingFocusKey = pendingFocusKey,
                    focusRestoreTrigger = focusRestoreTrigger,
                    classId = 2,
                ),
            )

            else -> prepareDetailPaneSwap(
                PlayerScreenAction(
                    activePickerKey = activePickerKey,
                    pendingFocusKey = pendingFocusKey,
                    focusRestoreTrigger = focusRestoreTrigger,
                    classId = 6,
                ),
            )
        }
    }
}
