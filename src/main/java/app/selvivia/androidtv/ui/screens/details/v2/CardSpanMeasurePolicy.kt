/*
 * Builds a two-slot layout policy. Each slot's children are measured with loosened height, and the
 * first slot is placed at topOffset. The second slot goes below it, pushed further down toward the
 * card's bottom edge when that position is lower. The layout takes the full bounded width and ends
 * at the bottom of the second slot.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

internal fun CardSpanMeasurePolicy(
    topOffset: Dp,
    minGap: Dp,
    bottomLift: Dp,
): MultiContentMeasurePolicy {
    return object : MultiContentMeasurePolicy {
        override fun MeasureScope.measure(
            measurables: List<List<Measurable>>,
            constraints: Constraints,
        ): MeasureResult {
            val primaryMeasurables = measurables[0]
            val secondaryMeasurables = measurables[1]

            // Zero minimums and unbounded height let children take their natural height, while the
            // original maxWidth still limits them.
            val loosenedConstraints = constraints.copy(minWidth = 0, minHeight = 0, maxHeight = Constraints.Infinity)
            val primaryPlaceables = primaryMeasurables.map { it.measure(loosenedConstraints) }
            val secondaryPlaceables = secondaryMeasurables.map { it.measure(loosenedConstraints) }

            // An empty slot counts as height 0.
            val primaryHeight = primaryPlaceables.maxOfOrNull { it.height } ?: 0
            val secondaryHeight = secondaryPlaceables.maxOfOrNull { it.height } ?: 0

            // The bottom block sits at least minGap below the top block, or higher up so that
            // it ends bottomLift above the card's bottom edge, whichever is lower.
            val primaryY = topOffset.roundToPx()
            val naturalSecondaryY = primaryY + primaryHeight + minGap.roundToPx()
            val liftedSecondaryMaxY = PANE_CARD_HEIGHT.roundToPx() - bottomLift.roundToPx() - secondaryHeight
            // Example with a card height of 400px, topOffset 20, primary height 100, minGap 16,
            // bottomLift 24 and secondary height 60: the natural position is 136 and the lifted
            // one is 316, so the second slot is placed at 316.
            val secondaryY = maxOf(naturalSecondaryY, liftedSecondaryMaxY)

            val layoutHeight = secondaryY + secondaryHeight

            val maxWidth = if (constraints.hasBoundedWidth) {
                constraints.maxWidth
            } else {
                (primaryPlaceables + secondaryPlaceables).maxOfOrNull { it.width } ?: 0
            }

            // The height ends at the second slot's bottom. Both slots start at x 0, which
            // placeRelative mirrors in RTL.
            return layout(maxWidth, layoutHeight) {
                primaryPlaceables.forEach { it.placeRelative(0, primaryY) }
                secondaryPlaceables.forEach { it.placeRelative(0, secondaryY) }
            }
        }
    }
}
