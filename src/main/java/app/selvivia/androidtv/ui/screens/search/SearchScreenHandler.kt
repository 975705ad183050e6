package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.stremio.MetaPreview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Opens details for a preview, falling back to the row's catalog type when the preview has none. */
class SearchResultClickHandler(
    private val row: SearchRowState,
    private val onOpenDetails: (String, String, MetaPreview) -> Unit,
) : (MetaPreview) -> Unit {
    override fun invoke(meta: MetaPreview) {
        // The preview's own type takes precedence over the row catalog's type. If both are null or
        // blank, or the id is blank, nothing opens and no error is raised.
        val type = meta.type ?: row.catalog.type
        if (!type.isNullOrBlank()) {
            val id = meta.id
            if (!id.isNullOrBlank()) {
                onOpenDetails(type, id, meta)
            }
        }
    }
}

/** Moves the selected row up or down on key-down; returns whether the event was consumed. */
class SearchRowKeyHandler(
    private val rows: List<*>,
    private val selectedIndex: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types are never consumed, so only key-down moves the selection.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.key) {
            Key.DirectionUp -> {
                if (selectedIndex.intValue > 0) {
                    selectedIndex.intValue = selectedIndex.intValue - 1
                }
                // Up is consumed even at row 0, where the index stays put, so focus never leaves
                // upward from the rows.
                true
            }
            Key.DirectionDown -> {
                if (selectedIndex.intValue < rows.lastIndex) {
                    selectedIndex.intValue = selectedIndex.intValue + 1
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }
}

/** Runs an action in a coroutine after moving focus to the given requester. */
class DetailPaneSwapLauncher(
    private val scope: CoroutineScope,
    private val focusRequester: FocusRequester,
) : (() -> Unit) -> Unit {
    override fun invoke(action: () -> Unit) {
        scope.launch {
            // Focus is requested before the action runs, inside the launched coroutine rather than
            // on the caller's stack.
            focusRequester.requestFocus()
            action()
        }
    }
}

/** Reports the watchlist's id when it gains focus. */
class WatchlistFocusHandler(
    private val watchlist: Watchlist,
    private val onFocused: (String) -> Unit,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        // Losing focus reports nothing. Only a focused state passes the id on.
        if (state.isFocused) {
            onFocused(watchlist.id)
        }
    }
}
