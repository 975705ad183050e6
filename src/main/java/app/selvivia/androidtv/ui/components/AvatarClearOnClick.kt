package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState

/** Clears the entered text first; closes only once the text is already empty. */
internal class AvatarClearOnClick(
    private val closeWhenEmpty: Boolean,
    private val onClose: () -> Unit,
    private val text: MutableState<String?>,
) : () -> Unit {
    override operator fun invoke() {
        // An empty string still counts as entered text; only null lets the next click close.
        if (text.value != null) {
            text.value = null
        } else if (closeWhenEmpty) {
            onClose()
        }
    }
}
