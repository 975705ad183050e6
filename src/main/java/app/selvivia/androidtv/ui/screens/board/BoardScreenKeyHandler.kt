/*
 * Handles key presses for vertical movement between board rows and the chip band above them. While
 * rows hold focus, the glide controller sees every event first; after that, only key-down events
 * are handled. Up and down move the active row index and its id one step, stamping the hero gate's
 * vertical step time before each move. Up from the first row sends focus to the chip band, and
 * down from the band returns it to the content. Returning true consumes the event; false lets it
 * propagate.
 */
package app.selvivia.androidtv.ui.screens.board

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import app.selvivia.androidtv.ui.components.HeroCommitGate
import app.selvivia.androidtv.ui.focus.HorizontalGlideController

class BoardScreenKeyHandler(
    private val verticalGlide: HorizontalGlideController,
    private val heroGate: HeroCommitGate,
    private val allRows: List<BoardRow>,
    private val showChipBand: Boolean,
    private val rowsHaveFocus: MutableState<Boolean>,
    private val chipsOwnFocus: MutableState<Boolean>,
    private val activeRowIndex: ParcelableSnapshotMutableIntState,
    private val activeRowId: MutableState<String?>,
    private val showMediaFilterChips: Boolean,
    private val chipFilterRequester: FocusRequester,
    private val gearRequester: FocusRequester,
    private val contentFocusRequester: FocusRequester,
) : Function1<KeyEvent, Boolean> {
  override operator fun invoke(event: KeyEvent): Boolean {
    // If the glide controller consumes the event, handling ends here, even for key-up events.
    if (rowsHaveFocus.value && verticalGlide.onKeyEvent(event)) {
      return true
    }
    if (event.type != KeyEventType.KeyDown) {
      return false
    }
    return when {
      // Held-down vertical keys are swallowed so rows move one step per press.
      (event.key == Key.DirectionUp || event.key == Key.DirectionDown) &&
          event.nativeKeyEvent.repeatCount > 0 -> true
      event.key == Key.DirectionUp -> {
        // While the chip band owns focus, up is consumed without moving anything.
        if (!chipsOwnFocus.value) {
          when {
            activeRowIndex.intValue > 0 -> {
              heroGate.verticalStepMs = heroGate.nowMs()
              activeRowIndex.intValue = activeRowIndex.intValue - 1
              activeRowId.value = allRows.getOrNull(index = activeRowIndex.intValue)?.rowId
            }
            showChipBand ->
                runCatching {
                      if (showMediaFilterChips) {
                        chipFilterRequester.requestFocus()
                      } else {
                        gearRequester.requestFocus()
                      }
                    }
                    .getOrNull()
            else -> {}
          }
        }
        true
      }
      event.key == Key.DirectionDown -> {
        when {
          chipsOwnFocus.value -> {
            runCatching { contentFocusRequester.requestFocus() }.getOrNull()
            true
          }
          // Down on the last row falls through to false, leaving the event unconsumed.
          activeRowIndex.intValue < allRows.lastIndex -> {
            heroGate.verticalStepMs = heroGate.nowMs()
            activeRowIndex.intValue = activeRowIndex.intValue + 1
            activeRowId.value = allRows.getOrNull(index = activeRowIndex.intValue)?.rowId
            true
          }
          else -> false
        }
      }
      else -> false
    }
  }
}
