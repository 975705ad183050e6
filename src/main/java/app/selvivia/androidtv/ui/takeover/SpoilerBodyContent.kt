/*
 * Wraps SpoilerBody as a callable object, rendering it inside composition with the colors and
 * modifier captured at construction.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class SpoilerBodyContent(
    private val textColor: Color,
    private val backgroundColor: Color,
    private val modifier: Modifier,
) {
    @Composable
    operator fun invoke() {
        SpoilerBody(textColor, backgroundColor, modifier)
    }
}
