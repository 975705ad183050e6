/*
 * Sends focus to the name input while name editing is on, and to the name display otherwise.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

fun focusNameField(isEditingName: MutableState<Boolean>, nameFocusRequester: FocusRequester, nameDisplayFocusRequester: FocusRequester) {
    if (isEditingName.value) nameFocusRequester.requestFocus() else nameDisplayFocusRequester.requestFocus()
}
