package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Dp

// Lays out the top content below topOffset and the bottom content under it, lifted towards the card bottom.
@Composable
internal fun CardSpan(
    topOffset: Dp,
    topContent: @Composable () -> Unit,
    bottomContent: @Composable () -> Unit,
    modifier: Modifier,
    minGap: Dp,
    bottomLift: Dp,
) {
    Layout(
        contents = listOf(topContent, bottomContent),
        modifier = modifier,
        measurePolicy = remember(topOffset, minGap, bottomLift) {
            // Remembered on the three values, so the layout keeps the same policy object across
            // recompositions until one of them changes.
            CardSpanMeasurePolicy(topOffset, minGap, bottomLift)
        },
    )
}
