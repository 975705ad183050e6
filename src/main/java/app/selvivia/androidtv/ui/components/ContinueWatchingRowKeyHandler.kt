/*
 * Row key handler that offers each KeyEvent to three handlers in order and returns true as soon as
 * one consumes it. The order is the horizontal glide controller, then dropGatedHorizontalRepeat
 * with the repeat gate, then the select-press controller. Because || short-circuits, a later
 * handler never sees an event an earlier one consumed, so the order sets priority. Both classId
 * branches behave the same.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.input.key.KeyEvent

import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.focus.HorizontalGlideController
import app.selvivia.androidtv.ui.focus.SelectPressController
import app.selvivia.androidtv.ui.focus.dropGatedHorizontalRepeat

class ContinueWatchingRowKeyHandler(
    val glide: HorizontalGlideController,
    val repeatGate: DpadRepeatGate,
    val selectPress: SelectPressController,
    val classId: Int,
) : Function1<KeyEvent, Boolean> {

    override fun invoke(event: KeyEvent): Boolean {
        return when (this.classId) {
            0 -> this.glide.onKeyEvent(event) ||
                dropGatedHorizontalRepeat(event, this.repeatGate) ||
                this.selectPress.onKeyEvent(event)

            else -> this.glide.onKeyEvent(event) ||
                dropGatedHorizontalRepeat(event, this.repeatGate) ||
                this.selectPress.onKeyEvent(event)
        }
    }
}
