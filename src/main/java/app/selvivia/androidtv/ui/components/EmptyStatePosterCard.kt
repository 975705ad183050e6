/*
 * Builds the placeholder from a TV Surface whose click does nothing. It is tinted with the glass
 * field fill, switches to the active fill when focused, and shows the label centred and dimmed
 * inside.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * A poster-sized, focusable card holding [label] where a row has nothing to show, so focus still
 * has a place to land. [width] is in dp; the card keeps the 2:3 poster ratio.
 */
@Composable
fun EmptyStatePosterCard(
    label: String,
    modifier: Modifier = Modifier,
    width: Float,
    focusRequester: FocusRequester? = null,
) {
    // The start padding is applied before the width, so the 20dp sits outside the card: a width of
    // 125 takes 145dp in the row. aspectRatio then derives the height from the width, so 125 wide
    // gives 187.5 tall. The focus requester is attached only when one is given.
    Surface(
        onClick = {},
        modifier = modifier
            .padding(start = 20.dp)
            .width(width.dp)
            .aspectRatio(2f / 3f)
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
        shape = ClickableSurfaceDefaults.shape(MaterialTheme.shapes.medium),
        colors = ClickableSurfaceDefaults.colors(containerColor = GlassTokens.FieldFill, focusedContainerColor = GlassTokens.ActiveFill),
    ) {
        Box(Modifier.fillMaxSize().padding(12.dp), contentAlignment = Alignment.Center) {
            Text(label, color = Color.White.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
        }
    }
}
