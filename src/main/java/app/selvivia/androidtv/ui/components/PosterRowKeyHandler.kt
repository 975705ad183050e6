/*
 * Handles key events for a poster row by offering each event to three handlers in turn and
 * stopping at the first one that consumes it. The order is the glide controller, then a horizontal
 * D-pad focus move over the row's items and requesters, then the select-press controller. The
 * returned Boolean reports whether any of them consumed the event.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.input.key.KeyEvent
import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.focus.HorizontalGlideController
import app.selvivia.androidtv.ui.focus.SelectPressController
import app.selvivia.androidtv.ui.focus.SelectPressKt
import kotlinx.coroutines.CoroutineScope

class PosterRowKeyHandler(
    private val glide: HorizontalGlideController,
    private val isRtl: Boolean,
    private val items: List<Any?>,
    private val focusRequesters: List<Any?>,
    private val listState: LazyListState,
    private val backScope: CoroutineScope,
    private val repeatGate: DpadRepeatGate,
    private val selectPress: SelectPressController,
    private val lastFocusedIndex: ParcelableSnapshotMutableIntState,
) : Function1<KeyEvent, Boolean> {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        val nativeKeyEvent = keyEvent.nativeKeyEvent
        // It starts as true, so an event taken by the glide or by the D-pad move is reported as
        // handled without further checks.
        var handled = true

        if (!glide.onKeyEvent_ZmokQxo(nativeKeyEvent)) {
            // The D-pad move starts from the row's stored last focused index rather than from the
            // list's scroll position, and the move is bounded by the item count.
            val focusedIndex = lastFocusedIndex.intValue
            val itemCount = items.size
            if (!SelectPressKt.dpadHorizontalFocusMove_RS8u7Mk(
                    nativeKeyEvent,
                    isRtl,
                    focusedIndex,
                    itemCount,
                    focusRequesters,
                    listState,
                    backScope,
                    repeatGate,
                )
            ) {
                // This is reached only when both earlier handlers decline. The select controller's
                // answer then becomes the result, so false lets the event continue to other
                // handlers.
                handled = selectPress.onKeyEvent_ZmokQxo(nativeKeyEvent)
            }
        }
        return handled
    }
}
