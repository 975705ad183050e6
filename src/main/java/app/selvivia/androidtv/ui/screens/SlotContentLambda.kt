package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.selvivia.androidtv.ui.screens.details.v2.FactSlot

/**
 * Content lambdas that draw a buffering indicator or a fact slot with the captured arguments.
 */

fun bufferingIndicatorContent(
    accent: String,
    textSecondary: String,
    modifier: Modifier,
): @Composable () -> Unit = {
    BufferingIndicator(accent, textSecondary, modifier)
}

/**
 * The arguments are captured when the lambda is built, and every composition draws FactSlot with
 * those same values.
 */
fun factSlotContent(
    accent: String,
    textSecondary: String,
    modifier: Modifier,
): @Composable () -> Unit = {
    FactSlot(accent, textSecondary, modifier)
}
