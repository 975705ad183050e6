package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue

// Submit action of the text input dialog. The current input is trimmed;
// if anything is left, the keyboard is hidden and the text is passed to
// [onSubmit]. classId 0 reads a String state, any other value reads a
// TextFieldValue state.
class TextInputDialogSubmitLambda(
    @JvmField val controller: SoftwareKeyboardController?,
    @JvmField val onSubmit: (String) -> Unit,
    @JvmField val state: MutableState<Any?>,
    @JvmField val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> {
                val trimmed = (state.value as String).trim()
                // Whitespace-only input submits nothing and leaves the keyboard shown, so the user
                // can keep typing.
                if (trimmed.isNotEmpty()) {
                    controller?.hide()
                    onSubmit(trimmed)
                }
            }
            else -> {
                // Same rule as the String branch; only the text of the TextFieldValue counts, and
                // its selection is ignored.
                val trimmed = (state.value as TextFieldValue).text.trim()
                if (trimmed.isNotEmpty()) {
                    controller?.hide()
                    onSubmit(trimmed)
                }
            }
        }
    }
}
