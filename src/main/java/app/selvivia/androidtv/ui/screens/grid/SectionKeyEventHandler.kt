/*
 * Handles D-pad keys on the section rail: up and down step through sections via focusSection, and
 * select or right collapse the rail back to the poster rail. Section moves use the shared
 * sectionFocusedIndex plus or minus one, so that index must match the focused entry. The collapse
 * call receives the rail requesters and the content, chip-row and gear requesters, the same
 * targets the rail handler uses when up leaves its first entry. Left and every other key are left
 * unconsumed.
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
 * Section rail: D-pad up/down walk entries, right or center collapses back to the poster rail.
 */
internal class SectionKeyEventHandler(
  private val state: GridScreenUiState,
  private val viewModel: GridScreenViewModel,
  private val soloCatalog: Boolean,
  private val contentFocusRequester: FocusRequester,
  private val showMediaFilterChips: Boolean,
  private val chipRowRequester: FocusRequester,
  private val gearRequester: FocusRequester,
  private val railRequesters: List<FocusRequester>,
  private val scope: CoroutineScope,
  private val railListState: LazyListState,
  private val sectionRailHidden: MutableState<Boolean>,
  private val sectionFocusedIndex: MutableIntState,
  private val sectionRequesters: List<FocusRequester>,
  private val sectionListState: LazyListState,
) : (KeyEvent) -> Boolean {
  override fun invoke(event: KeyEvent): Boolean {
    if (event.type != KeyEventType.KeyDown) return false
    val cond1 = isSelectKey(Key(event.nativeKeyEvent.keyCode))
    // Built before the check; it holds the same collapseSectionRail call as cond4Action, so select
    // and right behave identically.
    val cond1Action = {
      collapseSectionRail(
        state, viewModel, soloCatalog, contentFocusRequester, showMediaFilterChips,
        chipRowRequester, gearRequester, railRequesters, scope, railListState, sectionRailHidden,
      )
    }
    if (cond1) {
      cond1Action()
      return true
    }
    val cond2 = Key(event.nativeKeyEvent.keyCode) == Key.DirectionDown
    if (cond2) {
      // Down asks focusSection for the next section, e.g. index 4 from index 3.
      focusSection(state, sectionRequesters, scope, sectionListState, sectionFocusedIndex.intValue + 1)
      return true
    }
    val cond3 = Key(event.nativeKeyEvent.keyCode) == Key.DirectionUp
    if (cond3) {
      // Up asks for the previous section, e.g. index 1 from index 2.
      focusSection(state, sectionRequesters, scope, sectionListState, sectionFocusedIndex.intValue - 1)
      return true
    }
    val cond4 = Key(event.nativeKeyEvent.keyCode) == Key.DirectionRight
    val cond4Action = {
      collapseSectionRail(
        state, viewModel, soloCatalog, contentFocusRequester, showMediaFilterChips,
        chipRowRequester, gearRequester, railRequesters, scope, railListState, sectionRailHidden,
      )
    }
    if (cond4) {
      cond4Action()
      return true
    }
    // Left is not handled here, so it returns false along with any other unmatched key.
    return false
  }
}
