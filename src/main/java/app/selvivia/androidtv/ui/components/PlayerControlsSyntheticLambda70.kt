/*
 * Writes one changed value to a shared state and then passes it to a callback. classId picks how
 * the value is read: a focus change, a filter pick, a free text edit or a capped title-cased edit.
 * Each branch sets state before it calls onChange.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import app.selvivia.androidtv.ui.screens.FilterPick

internal class PlayerControlsSyntheticLambda70(
    private val onChange: (Any?) -> Unit,
    private val state: MutableState<Any?>,
    private val classId: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // Any classId other than 0, 1 or 2 takes the capped-text branch. The cast in each branch
        // needs a value of the matching type.
        when (classId) {
            0 -> {
                val focusState = value as FocusState
                state.value = focusState.isFocused
                onChange(focusState.isFocused)
            }
            1 -> {
                val pick = value as FilterPick
                state.value = pick
                onChange(pick)
            }
            // state keeps the whole TextFieldValue with its selection, while onChange gets only
            // the plain text.
            2 -> {
                val textValue = value as TextFieldValue
                state.value = textValue
                onChange(textValue.annotatedString.text)
            }
            else -> {
                // Accepts at most 30 characters, title-cased; the cursor moves to the end
                // when the length changes.
                val textValue = value as TextFieldValue
                val text = textValue.annotatedString.text
                // An edit longer than 30 characters is dropped. Neither state nor onChange sees
                // it, so the field keeps its last accepted value.
                if (text.length <= 30) {
                    val capped = titleCaseWords(text)
                    state.value = if (capped.length == text.length) {
                        textValue.copy(text = capped)
                    } else {
                        TextFieldValue(
                            text = capped,
                            selection = TextRange(capped.length),
                        )
                    }
                    onChange(capped)
                }
            }
        }
    }
}
