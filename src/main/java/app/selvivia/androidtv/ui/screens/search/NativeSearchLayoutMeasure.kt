/*
 * Measures a child at a fixed height taken from a Dp state and clamped to the incoming height
 * bounds, while passing the parent's width bounds through unchanged.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.State
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

class NativeSearchLayoutMeasure(
    private val height: State<Dp>,
    private val kind: Int,
) : (MeasureScope, Measurable, Constraints) -> MeasureResult {
    override fun invoke(measureScope: MeasureScope, measurable: Measurable, constraints: Constraints): MeasureResult {
        // Reading height.value during measurement makes the layout re-measure when the state
        // changes; e.g. 120.dp at density 2 gives 240px, which is cut to maxHeight if that is
        // smaller.
        val h = measureScope.run { height.value.roundToPx() }
            .coerceIn(constraints.minHeight, constraints.maxHeight)
        val placeable: Placeable = measurable.measure(
            androidx.compose.ui.unit.Constraints(
                minWidth = constraints.minWidth,
                maxWidth = constraints.maxWidth,
                minHeight = h,
                maxHeight = h,
            ),
        )
        // Reports the child's measured width and the clamped height, and places the child at the
        // top-start corner in a graphics layer.
        return measureScope.layout(placeable.width, h) {
            when (kind) {
                0    -> { placeable.placeRelativeWithLayer(0, 0) }
                else -> { placeable.placeRelativeWithLayer(0, 0) }
            }
        }
    }
}
