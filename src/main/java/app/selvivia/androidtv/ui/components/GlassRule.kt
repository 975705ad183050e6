package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.selvivia.androidtv.ui.theme.GlassTokens

/** A hairline divider between groups of glass rows. */
@Composable
fun GlassRule(modifier: Modifier = Modifier) {
    Box(
        modifier.fillMaxWidth()
            .padding(horizontal = GlassTokens.RowHorizontalPadding)
            .height(GlassTokens.HairlineWidth)
            .background(GlassTokens.Hairline),
    )
}
