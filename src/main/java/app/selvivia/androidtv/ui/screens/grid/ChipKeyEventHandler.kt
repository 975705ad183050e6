/*
 * Turns D-pad presses on the media chip row into focus moves toward the rail, the grid or the
 * section rail. As a (KeyEvent) -> Boolean, it returns true when it consumes a key and false when
 * the key should pass on. The focus indices, flags and requesters it reads belong to the caller
 * and are shared with the rail and section handlers.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope

/**
 * Media chips row: D-pad down enters the active rail (or grid when solo); up is consumed; left on
 * the first chip expands a hidden section rail.
 */
internal class ChipKeyEventHandler(
  private val soloCatalog: Boolean,
  private val sectionTitle: String?,
  private val displayedItems: List<MediaItem>,
  private val state: GridScreenUiState,
  private val gridActive: MutableState<Boolean>,
  private val railFocusedIndex: MutableIntState,
  private val railRequesters: List<FocusRequester>,
  private val scope: CoroutineScope,
  private val railListState: LazyListState,
  private val chipFocusedIndex: MutableIntState,
  private val sectionRailHidden: MutableState<Boolean>,
  private val viewModel: GridScreenViewModel,
  private val sectionFocusedIndex: MutableIntState,
  private val sectionRequesters: List<FocusRequester>,
  private val sectionListState: LazyListState,
) : (KeyEvent) -> Boolean {
  override fun invoke(event: KeyEvent): Boolean {
    // Only key-down is acted on, so each press triggers one move; key-up and repeats of other
    // types pass through unconsumed.
    if (event.type != KeyEventType.KeyDown) return false
    val cond1 = Key(event.nativeKeyEvent.keyCode) == Key.DirectionDown
    if (cond1) {
      // A solo catalog has no poster rail, so down goes straight to the grid; otherwise it returns
      // to the rail entry recorded in railFocusedIndex.
      if (soloCatalog) focusGrid(displayedItems, state, gridActive) else focusRail(state, railRequesters, scope, railListState, railFocusedIndex.intValue)
      return true
    }
    val cond2 = Key(event.nativeKeyEvent.keyCode) == Key.DirectionUp
    // Up is swallowed with no action, so focus cannot leave the chip row upward.
    if (cond2) return true
    // Left only opens the section rail from the first chip, when sections exist and the rail is
    // collapsed; left from chip 2 returns false and default focus moves to chip 1.
    val cond3 = Key(event.nativeKeyEvent.keyCode) == Key.DirectionLeft && chipFocusedIndex.intValue == 0 && sectionTitle != null && sectionRailHidden.value
    if (cond3) expandSectionRail(viewModel, sectionRailHidden, sectionFocusedIndex, state, sectionRequesters, scope, sectionListState)
    return cond3
  }
}
