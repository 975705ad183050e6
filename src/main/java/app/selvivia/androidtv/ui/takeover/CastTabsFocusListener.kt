/*
 * Sets book.region to TABS whenever the tabs or any child gains focus; losing focus leaves the
 * region unchanged.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.ui.focus.FocusState

class CastTabsFocusListener(private val book: CastFocusBook) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        if (focusState.hasFocus) book.region = CastRegion.TABS
    }
}
