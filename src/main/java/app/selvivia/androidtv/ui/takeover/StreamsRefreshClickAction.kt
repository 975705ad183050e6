/*
 * Handles a press on the refresh row, but only when enabled is false; otherwise a press does
 * nothing. It clears the focus book and the three shared state holders and calls onRefresh. It
 * then launches a coroutine in the given scope that receives the book, onRefresh, list state,
 * streams, requester and selected list.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.`MutatorMutex$mutate$2`
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.JobKt

class StreamsRefreshClickAction(
    val enabled: Boolean,
    val book: StreamsFocusBook,
    val onRefresh: () -> Unit,
    val scope: CoroutineScope,
    val refreshFocused: MutableState<Any?>,
    val refreshError: MutableState<Any?>,
    val landedAfterLoad: MutableState<Any?>,
    val listState: LazyListState,
    val streams: List<*>,
    val requester: FocusRequester,
    val selected: List<*>?,
) : () -> Unit {
    override fun invoke() {
        if (!enabled) {
            // State is cleared before onRefresh and the launch, so both see the reset values.
            // refreshFocused becomes FALSE rather than null, while the other two holders become
            // null.
            book.landed = false
            book.refreshFocused = false
            refreshFocused.value = java.lang.Boolean.FALSE
            refreshError.value = null
            landedAfterLoad.value = null
            onRefresh()
            val block = `MutatorMutex$mutate$2`(
                book, onRefresh, listState, streams, requester,
                selected, null, 17,
            )
            // The job starts with the scope's defaults and is not kept, so nothing here cancels
            // it; it ends when the scope is cancelled.
            JobKt.`launch$default`(scope, null, null, block, 3)
        }
    }
}
