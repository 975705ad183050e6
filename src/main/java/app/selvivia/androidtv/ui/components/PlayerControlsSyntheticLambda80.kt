/*
 * Layer block that slides the thumb along the track to match progress and applies the current
 * alpha. Both modes compute the same values.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.graphics.GraphicsLayerScope

internal class PlayerControlsSyntheticLambda80(
    private val trackWidth: Int,
    private val progress: () -> Number,
    private val thumbWidth: Int,
    private val maxTranslation: Float,
    private val alpha: () -> Number,
    private val classId: Int,
) : (GraphicsLayerScope) -> Unit {

    override fun invoke(opaque: GraphicsLayerScope) {
        when (classId) {
            // Example: progress 0.5, trackWidth 400 and thumbWidth 20 give 200 - 10 = 190.
            // Progress 1.3 is clamped to 1 and gives 390, which is then capped at maxTranslation.
            // maxTranslation must not be negative for coerceIn.
            0 -> {
                // Centres the thumb on the clamped progress, kept within [0, maxTranslation].
                opaque.translationX =
                    (progress().toFloat().coerceIn(0f, 1f) * trackWidth - thumbWidth / 2f).coerceIn(0f, maxTranslation)
                opaque.alpha = alpha().toFloat()
            }
            else -> {
                opaque.translationX =
                    (progress().toFloat().coerceIn(0f, 1f) * trackWidth - thumbWidth / 2f).coerceIn(0f, maxTranslation)
                opaque.alpha = alpha().toFloat()
            }
        }
    }
}
