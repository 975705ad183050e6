/*
 * Routes one untyped style value to the SubtitleStyleCallbacks method chosen by an integer kind.
 * It casts the value to the type that method takes. It sets isFocusInRightColumn to true just
 * before each call.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.player.SubtitleStyleCallbacks

/**
 * Forwards a style change to the callback picked by [kind] and marks
 * focus as being in the right column.
 */
private class StyleCallbackHandler(
    private val kind: Int,
    private val style: SubtitleStyleCallbacks,
    private val isFocusInRightColumn: MutableState<Boolean>,
) : (Any) -> Any {
    override fun invoke(value: Any): Any {
        // Kinds 0 and 1 take a String, kind 2 a Boolean, and 3, 4 and every other kind any Number
        // cut by toInt. So 12.7 becomes 12, and 5, -1 or 99 all reach the opacity callback. A
        // value of the wrong type throws ClassCastException.
        when (kind) {
            0 -> { val v = value as String; isFocusInRightColumn.value = true; style.onFontColorChange(v) }
            1 -> { val v = value as String; isFocusInRightColumn.value = true; style.onBackgroundChange(v) }
            2 -> { val v = value as Boolean; isFocusInRightColumn.value = true; style.onBoldChange(v) }
            3 -> { val v = (value as Number).toInt(); isFocusInRightColumn.value = true; style.onSubtitleSizeChange(v) }
            4 -> { val v = (value as Number).toInt(); isFocusInRightColumn.value = true; style.onSubtitleVerticalOffsetChange(v) }
            else -> { val v = (value as Number).toInt(); isFocusInRightColumn.value = true; style.onSubtitleOpacityChange(v) }
        }
        // Returns Unit every time, so the class fits the (Any) -> Any function shape.
        return Unit
    }
}
