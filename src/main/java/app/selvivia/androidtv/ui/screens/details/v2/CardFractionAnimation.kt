package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Animates the info card fully open.
 */
internal suspend fun animateCardOpen(cardFraction: Animatable<Float, AnimationVector1D>) {
    // A later animateTo on this Animatable cancels this one, so open and close can interrupt each
    // other.
    cardFraction.animateTo(
        targetValue = 1f,
    )
}

/**
 * Animates the info card closed.
 */
internal suspend fun animateCardClose(cardFraction: Animatable<Float, AnimationVector1D>) {
    cardFraction.animateTo(
        targetValue = 0f,
    )
}
