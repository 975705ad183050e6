/*
 * Holds everything needed to move focus into the cast grid, so the move can run later as a suspend
 * call; focus() passes it all to focusCard together with the index stored in book.entryIndex.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class CastFocusEntryAction(
    val book: CastFocusBook,
    val cards: List<CreditCard>,
    val gridState: LazyGridState,
    val tabState: MutableState<Int>,
    val tabRequesters: List<FocusRequester>,
    val cardRequesters: List<FocusRequester>,
) {
    suspend fun focus() {
        focusCard(
            cards,
            gridState,
            tabState,
            tabRequesters,
            cardRequesters,
            book.entryIndex,
        )
    }
}
