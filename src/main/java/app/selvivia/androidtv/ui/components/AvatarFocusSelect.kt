package app.selvivia.androidtv.ui.components

import androidx.compose.ui.focus.FocusState

/** Reports [id] through [onSelect] whenever the element gains focus. */
internal class AvatarFocusSelect(
    private val id: Long,
    private val onSelect: (Long) -> Unit,
) : (FocusState) -> Unit {
    override operator fun invoke(focusState: FocusState) {
        // Losing focus reports nothing; each time focus returns, id is reported again.
        if (focusState.isFocused) {
            onSelect(id)
        }
    }
}
