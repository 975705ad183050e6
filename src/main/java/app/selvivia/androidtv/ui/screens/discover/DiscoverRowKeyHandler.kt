/*
 * Moves between Discover rows on D-pad up and down key-down events, using the row numbers catalog
 * 1, genre 2 and content 3, with the filter rows running up to lastFilterRow. Each handled move
 * first calls flushPendingFilters and then changes activeRowIndex. A move into a filter row also
 * calls requestFocusForFilterRow, while a move into content only changes the index. Returning true
 * consumes the key; returning false lets it pass on, as happens for key-up events, for other keys
 * and for moves past either end.
 */
package app.selvivia.androidtv.ui.screens.discover

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

internal class DiscoverRowKeyHandler(
    private val viewModel: DiscoverViewModel,
    private val lastFilterRow: Int,
    private val mediaTypeFocusRequester: FocusRequester,
    private val catalogFocusRequester: FocusRequester,
    private val genreFocusRequester: FocusRequester,
    private val hasGenres: Boolean,
    private val hasContent: Boolean,
    private val activeRowIndex: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down moves between rows; the matching key-up is not consumed.
        if (event.type != KeyEventType.KeyDown) return false
        return when (event.nativeKeyEvent.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                when {
                    // Content grid → last filter row
                    activeRowIndex.intValue == 3 -> {
                        viewModel.flushPendingFilters()
                        // Up from content goes to lastFilterRow rather than a fixed row, so with
                        // lastFilterRow 1 the press lands on the catalog row.
                        activeRowIndex.intValue = lastFilterRow
                        requestFocusForFilterRow(lastFilterRow, mediaTypeFocusRequester, catalogFocusRequester, genreFocusRequester)
                        true
                    }
                    // Genre row without genres → catalog row
                    activeRowIndex.intValue == 2 && !hasGenres -> {
                        viewModel.flushPendingFilters()
                        activeRowIndex.intValue = 1
                        requestFocusForFilterRow(1, mediaTypeFocusRequester, catalogFocusRequester, genreFocusRequester)
                        true
                    }
                    // Any other row above 0 steps up by one, for example from 2 with genres to 1.
                    // At row 0 the key is not consumed.
                    activeRowIndex.intValue > 0 -> {
                        viewModel.flushPendingFilters()
                        activeRowIndex.intValue = activeRowIndex.intValue - 1
                        // The index is read after the decrement, so focus is requested for the new
                        // row.
                        requestFocusForFilterRow(activeRowIndex.intValue, mediaTypeFocusRequester, catalogFocusRequester, genreFocusRequester)
                        true
                    }
                    else -> false
                }
            }
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                when {
                    // Catalog row down: if no genres, skip to content; if genres exist, go to genre row
                    activeRowIndex.intValue == 1 && !hasGenres && hasContent -> {
                        viewModel.flushPendingFilters()
                        activeRowIndex.intValue = 3
                        true
                    }
                    // Last filter row down → content
                    activeRowIndex.intValue == lastFilterRow && hasContent -> {
                        viewModel.flushPendingFilters()
                        activeRowIndex.intValue = 3
                        true
                    }
                    activeRowIndex.intValue < lastFilterRow -> {
                        viewModel.flushPendingFilters()
                        activeRowIndex.intValue = activeRowIndex.intValue + 1
                        requestFocusForFilterRow(activeRowIndex.intValue, mediaTypeFocusRequester, catalogFocusRequester, genreFocusRequester)
                        true
                    }
                    else -> false
                }
            }
            else -> false
        }
    }
}
