/*
 * Moves focus to the name display only while PIN entry is hidden; otherwise focus is left alone.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

fun focusDisplayField(showPinEntry: MutableState<Boolean>, nameDisplayFocusRequester: FocusRequester) {
    if (!showPinEntry.value) nameDisplayFocusRequester.requestFocus()
}
