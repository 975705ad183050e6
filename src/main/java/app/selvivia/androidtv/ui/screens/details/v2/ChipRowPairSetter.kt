package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.MutableState

// Stores the focused (row, item) position, offset by the number of items placed before it.
internal class ChipRowPairSetter(private val index: Int, private val items: List<*>, private val state: MutableState<Pair<Int, Int>>) : Function1<Int, Unit> {
    override fun invoke(itemIndex: Int) {
        // Shifted by items.size, so with 2 earlier items, item 1 is stored as (index, 3).
        val pair = Pair(index, items.size + itemIndex)
        state.value = pair
    }
}
