/*
 * Holds a complete set of slider-row settings and forwards them unchanged to GlassSliderRow when
 * invoked from a composition, so the row can be prepared before it is rendered.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color

class GlassDrawerSliderRow(
    private val label: String,
    private val value: Int,
    private val onChange: (Int) -> Unit,
    private val range: IntRange,
    private val modifier: Modifier,
    private val step: Int,
    private val format: (Int) -> String,
    private val valueWidth: Int,
    private val stepFocusRequester: FocusRequester,
    private val activeColor: Color,
    private val inactiveColor: Color,
    private val showScale: Boolean,
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed by position and must follow GlassSliderRow's parameter order.
        // activeColor and inactiveColor share a type, so swapping them would compile without
        // error.
        GlassSliderRow(
            label,
            value,
            onChange,
            range,
            modifier,
            step,
            format,
            valueWidth,
            stepFocusRequester,
            activeColor,
            inactiveColor,
            showScale,
        )
    }
}
