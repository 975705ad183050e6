/*
 * The row index is fixed at construction, and each call supplies only the item index, with no
 * offset added.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.MutableState

// Stores the focused (row, item) position.
internal class FocusPairSetter(private val index: Int, private val state: MutableState<Pair<Int, Int>>) : Function1<Int, Unit> {
    override fun invoke(itemIndex: Int) {
        val pair = Pair(index, itemIndex)
        state.value = pair
    }
}
