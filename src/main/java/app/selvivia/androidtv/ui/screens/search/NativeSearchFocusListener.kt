/*
 * Reports an item's index to onFocus when it gains focus: kind 0 needs the item itself focused,
 * while other kinds also accept focus on a descendant.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.ui.focus.FocusStateImpl

class NativeSearchFocusListener(
    private val onFocus: (Int) -> Unit,
    private val index: Int,
    private val kind: Int,
) : (FocusStateImpl) -> Unit {
    override fun invoke(it: FocusStateImpl) {
        when (kind) {
            0    -> { if (it.isFocused) onFocus(index) }
            else -> { if (it.hasFocus) onFocus(index) }
        }
    }
}
