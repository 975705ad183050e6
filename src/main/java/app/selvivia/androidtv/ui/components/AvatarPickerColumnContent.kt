/*
 * Draws the avatar picker as a lazy vertical list whose rows come from AvatarRowsColumnContent.
 * Invoking it with kind 0 only sets up a 48 dp pivot offset, then invokes a copy of itself with
 * kind 1 inside that scope, so the list itself is built in a single branch. The list offers each
 * key event to the glide controller, gated by keyGate, and passes focus changes to a
 * HorizontalGlideFocusLambda.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.data.AvatarSet
import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.focus.HorizontalGlideController
import app.selvivia.androidtv.ui.focus.HorizontalGlideFocusLambda

/**
 * Vertical list of avatar set rows. [kind] 0 wraps the list in a TV pivot offset,
 * any other value draws the list itself.
 */
internal class AvatarPickerColumnContent(
    private val modifier: Modifier,
    private val controller: HorizontalGlideController,
    private val keyGate: DpadRepeatGate,
    private val state: LazyListState,
    private val rows: List<AvatarSet>,
    private val book: AvatarRowsBook,
    private val rowGate: DpadRepeatGate,
    private val title: String?,
    private val subtitle: String?,
    private val offset: Dp,
    private val onPick: (Long) -> Unit,
    private val selected: Boolean,
    private val id: Long,
    private val onSelect: (Long) -> Unit,
    private val kind: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> {
                // The kind 1 copy is composed inside this call, so the whole list is drawn within
                // the 48 dp pivot offset.
                ProvideTvPivotOffset(48.dp) {
                    // Passing 1 as kind ends the recursion, because the copy takes the else branch
                    // and draws the list.
                    AvatarPickerColumnContent(modifier, controller, keyGate, state, rows, book, rowGate, title, subtitle, offset, onPick, selected, id, onSelect, 1).invoke()
                }
            }
            else -> {
                // Remembered per controller, so the same focus handler is reused across
                // recompositions and is only replaced when the controller changes.
                val focusHandler = remember(controller) { HorizontalGlideFocusLambda(controller, 1) }
                // Because the key handler is a preview handler, the controller sees each key
                // before the focused row does, and a true result stops the key there.
                LazyColumn(
                    modifier = modifier
                        .onPreviewKeyEvent { event -> controller.handleKeyEvent(event, keyGate) }
                        .onFocusChanged(focusHandler),
                    state = state,
                    contentPadding = PaddingValues(bottom = 24.dp),
                    content = remember(rows, book, rowGate, title, subtitle, offset, onPick, selected, id, onSelect) {
                        // The row builder is remembered on every argument it uses, so it is only
                        // rebuilt when one of them changes.
                        AvatarRowsColumnContent(rows, book, rowGate, title, subtitle, offset, onPick, selected, id, onSelect)
                    },
                )
            }
        }
    }
}
