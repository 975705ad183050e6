/*
 * Handles D-pad keys on the poster rail column: select and right enter the grid, down and up step
 * through entries, and left opens the collapsed section rail. Rail moves go through focusRail with
 * the shared railFocusedIndex plus or minus one, so that index must track the focused entry. Up
 * from the first entry leaves the rail for a target that depends on the layout flags. Keys it
 * returns false for, including left when the section rail is not collapsed, fall through to
 * default focus handling.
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
import app.selvivia.androidtv.ui.components.isSelectKey
import kotlinx.coroutines.CoroutineScope

/**
 * Rail column: D-pad down/up walk entries, up-at-first jumps to the content (when solo), the media
 * chip row or the gear, right enters the grid, left expands a hidden section rail, center jumps
 * into the grid.
 */
internal class RailKeyEventHandler(
  private val sectionTitle: String?,
  private val displayedItems: List<MediaItem>,
  private val state: GridScreenUiState,
  private val gridActive: MutableState<Boolean>,
  private val railFocusedIndex: MutableIntState,
  private val railRequesters: List<FocusRequester>,
  private val scope: CoroutineScope,
  private val railListState: LazyListState,
  private val soloCatalog: Boolean,
  private val contentFocusRequester: FocusRequester,
  private val showMediaFilterChips: Boolean,
  private val chipRowRequester: FocusRequester,
  private val gearRequester: FocusRequester,
  private val sectionRailHidden: MutableState<Boolean>,
  private val viewModel: GridScreenViewModel,
  private val sectionFocusedIndex: MutableIntState,
  private val sectionRequesters: List<FocusRequester>,
  private val sectionListState: LazyListState,
) : (KeyEvent) -> Boolean {
  override fun invoke(event: KeyEvent): Boolean {
    if (event.type != KeyEventType.KeyDown) return false
    // Select is checked first, so a center press always jumps into the grid rather than moving
    // within the rail.
    val cond1 = isSelectKey(Key(event.nativeKeyEvent.keyCode))
    if (cond1) {
      focusGrid(displayedItems, state, gridActive)
      return true
    }
    val cond2 = Key(event.nativeKeyEvent.keyCode) == Key.DirectionDown
    if (cond2) {
      // Asks for the entry below the current one, e.g. index 3 from index 2.
      focusRail(state, railRequesters, scope, railListState, railFocusedIndex.intValue + 1)
      return true
    }
    val cond3 = Key(event.nativeKeyEvent.keyCode) == Key.DirectionUp
    if (cond3) {
      // At the top entry, up picks the content area for a solo catalog, then the chip row if chips
      // are shown, then the gear. runCatching drops any exception requestFocus throws, such as one
      // from a requester not attached to a node.
      if (railFocusedIndex.intValue == 0) runCatching { (if (soloCatalog) contentFocusRequester else if (showMediaFilterChips) chipRowRequester else gearRequester).requestFocus() }
      else focusRail(state, railRequesters, scope, railListState, railFocusedIndex.intValue - 1)
    }
    // Both up branches, leaving the rail or stepping back, consume the key.
    if (cond3) return true
    val cond4 = Key(event.nativeKeyEvent.keyCode) == Key.DirectionRight
    if (cond4) {
      focusGrid(displayedItems, state, gridActive)
      return true
    }
    // Left only acts for a sectioned screen whose section rail is hidden; otherwise false lets the
    // event propagate.
    val cond5 = Key(event.nativeKeyEvent.keyCode) == Key.DirectionLeft && sectionTitle != null && sectionRailHidden.value
    if (cond5) expandSectionRail(viewModel, sectionRailHidden, sectionFocusedIndex, state, sectionRequesters, scope, sectionListState)
    return cond5
  }
}
