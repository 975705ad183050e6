/*
 * Handles a tap on a legacy text field. An unfocused field gets a focus request and a focused one
 * shows the keyboard. Cursor work continues only when the field has focus and retryUntilFocused is
 * set. With no selection handle shown, the tap becomes a collapsed selection at the tapped
 * character. With a selection handle, the selection is cleared at the tap.
 */
package app.selvivia.androidtv.ui.focus

import androidx.compose.foundation.text.HandleState
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.OffsetMapping

/**
 * Tap handler for a text field: focuses the field or shows the keyboard, then either
 * places the cursor at the tapped position or clears the current selection.
 */
internal class FocusTrampolinePointerHandler(
    private val state: LegacyTextFieldState,
    private val requester: FocusRequester,
    private val retryUntilFocused: Boolean,
    private val manager: TextFieldSelectionManager,
    private val offsetMapping: OffsetMapping,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (!state.hasFocus) {
            requester.requestFocus()
        } else {
            state.keyboardController?.show()
        }

        if (!state.hasFocus || !retryUntilFocused) return

        if (state.handleState != HandleState.Selection) {
            // Without a text layout the tap cannot be mapped to a character, so only the focus
            // step above takes effect.
            val proxy = state.layoutResult ?: return
            val modifiedOffset = offset.packedValue
            val processor = state.processor
            val onValueChange = state.onValueChange
            var offsetCursor = proxy.getOffsetForPosition(Offset(modifiedOffset), true)
            // getOffsetForPosition works on the displayed, transformed text. Mapping back makes
            // the selection index the raw value; for example, if a mapping shows 1234 as 12-34,
            // transformed offset 4 becomes original 3.
            offsetCursor = offsetMapping.transformedToOriginal(offsetCursor)
            val newTextFieldValue =
                processor.toTextFieldValue().copy(
                    selection = TextRange(offsetCursor, offsetCursor)
                )
            onValueChange(newTextFieldValue)

            // The cursor handle is shown only when there is text. An empty field keeps its current
            // handle state.
            if (state.textDelegate.text.text.length > 0) {
                state.handleState = HandleState.Cursor
            }
        } else {
            manager.deselect(offset)
        }
    }
}
