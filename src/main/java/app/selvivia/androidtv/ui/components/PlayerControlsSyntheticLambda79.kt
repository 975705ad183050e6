/*
 * Places a measured child at x 0 with a graphics layer built by Lambda80 in mode 1. That layer
 * moves the child along the track and sets its alpha from the progress and alpha providers.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

/**
 * Places the knob vertically centred on its origin.
 */
internal class PlayerControlsSyntheticLambda79(
    private val placeable: Placeable,
    private val trackWidth: Int,
    private val progress: () -> Number,
    private val thumbWidth: Int,
    private val maxTranslation: Float,
    private val alpha: () -> Number,
) : (PlacementScope) -> Unit {

    override fun invoke(scope: PlacementScope) {
        // This is integer division: a height of 25 gives -12, so a child with an odd height sits
        // half a pixel below exact centre.
        val py = -placeable.height / 2
        scope.run {
            placeable.placeWithLayer(
                0,
                py,
                layerBlock = PlayerControlsSyntheticLambda80(
                    trackWidth = trackWidth,
                    progress = progress,
                    thumbWidth = thumbWidth,
                    maxTranslation = maxTranslation,
                    alpha = alpha,
                    classId = 1,
                )
            )
        }
    }
}
