/*
 * Applies a picker selection. The classId picks the branch, which casts the selection, writes it
 * to the view model as a settings update, and then passes a PlayerScreenAction, built on the
 * shared picker and focus state, to prepareDetailPaneSwap. Branch 0 takes a PickerOption whose id
 * is parsed as an Int, branch 1 takes a plain String, and any other classId takes a PickerOption's
 * id as a String.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.ui.screens.PlayerScreenAction

class LayoutSettingsPickerCallback(
    private val viewModel: SettingsViewModel,
    private val prepareDetailPaneSwap: (() -> Unit) -> Unit,
    private val activePickerKey: MutableState<String?>,
    private val pendingFocusKey: MutableState<String?>,
    private val focusRestoreTrigger: MutableIntState,
    private val classId: Int,
) : (Any) -> Unit {
    override fun invoke(selection: Any) {
        when (classId) {
            0 -> {
                // Throws ClassCastException if the selection is not a PickerOption, before any
                // setting changes.
                val option = selection as PickerOption
                // The id is a String: "30" gives 30, while a non-numeric id throws
                // NumberFormatException and skips both the update and the swap.
                val value = option.id.toInt()
                viewModel.updateSettings(
                    IntSettingUpdate(value, 4),
                )
                // The swap is requested only after updateSettings returns; prepareDetailPaneSwap
                // receives the action and decides when to run it.
                prepareDetailPaneSwap(
                    PlayerScreenAction(
                        activePickerKey = activePickerKey,
                        pendingFocusKey = pendingFocusKey,
                        focusRestoreTrigger = focusRestoreTrigger,
                        classId = 3,
                    ),
                )
            }

            1 -> {
                // This branch expects the raw String itself, not a PickerOption.
                val value = selection as String
                viewModel.updateSettings(
                    StringSettingUpdate(value, 6),
                )
                prepareDetailPaneSwap(
                    PlayerScreenAction(
                        activePickerKey = activePickerKey,
                        pendingFocusKey = pendingFocusKey,
                        focusRestoreTrigger = focusRestoreTrigger,
                        classId = 1,
                    ),
                )
            }

            else -> {
                // Unlike branch 0, the id is stored unparsed, so any string is accepted.
                val option = selection as PickerOption
                val value = option.id
                viewModel.updateSettings(
                    StringSettingUpdate(value, 14),
                )
                prepareDetailPaneSwap(
                    PlayerScreenAction(
                        activePickerKey = activePickerKey,
                        pendingFocusKey = pendingFocusKey,
                        focusRestoreTrigger = focusRestoreTrigger,
                        classId = 5,
                    ),
                )
            }
        }
    }
}
