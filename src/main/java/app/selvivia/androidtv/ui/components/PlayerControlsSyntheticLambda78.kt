/*
 * Places a measured child with a graphics layer built by the Lambda80 layer block in mode 0, which
 * sets its horizontal translation and alpha. The child is lifted above the origin by the start
 * offset plus 18dp.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope
import androidx.compose.ui.unit.dp

internal class PlayerControlsSyntheticLambda78(
    private val placeable: Placeable,
    private val startOffset: Int,
    private val trackWidth: Int,
    private val progress: () -> Number,
    private val thumbWidth: Int,
    private val maxTranslation: Float,
    private val alpha: () -> Number,
) : (PlacementScope) -> Unit {

    override fun invoke(scope: PlacementScope) {
        // Placed 18dp further up than the start offset.
        val px = -startOffset - scope.run { 18.dp.roundToPx() }
        scope.run {
            // x stays 0, so the thumb's horizontal position comes only from the layer's
            // translationX.
            placeable.placeWithLayer(
                0,
                px,
                layerBlock = PlayerControlsSyntheticLambda80(
                    trackWidth = trackWidth,
                    progress = progress,
                    thumbWidth = thumbWidth,
                    maxTranslation = maxTranslation,
                    alpha = alpha,
                    classId = 0,
                )
            )
        }
    }
}
