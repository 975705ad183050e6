/*
 * Draws a one-line title followed by small provider pills: ProviderAwareTitle lays out the text,
 * then calls ProviderPill once for each entry of providers, and ProviderPill maps each enum value
 * to a fixed label drawn on a faint rounded background.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.LocalTextStyle
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.model.ListProvider

/** A list or row title followed by a pill for each list provider it syncs with. */
@Composable
fun ProviderAwareTitle(
    text: String,
    style: TextStyle = LocalTextStyle.current,
    color: Color = Color.White,
    modifier: Modifier = Modifier,
    providers: Set<ListProvider> = emptySet(),
) {
    // The pills sit 8 dp from the title and from each other, centred vertically on the row.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The title is measured first, so a long title can take the width before the pills are
        // measured; it stays on one line and ends in an ellipsis.
        Text(text, style = style, color = color, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // The set's iteration order decides the pill order, and an empty set draws the title
        // alone.
        providers.forEach { ProviderPill(it) }
    }
}

/** A small pill naming a list provider (Trakt, MDBList, Simkl). */
@Composable
fun ProviderPill(provider: ListProvider) {
    // The when has no else branch, so a new ListProvider value needs a label here before this
    // compiles.
    val label = when (provider) {
        ListProvider.TRAKT -> "Trakt"
        ListProvider.MDBLIST -> "MDBList"
        ListProvider.SIMKL -> "Simkl"
    }
    // The 10 sp white text on white at 18% alpha gives a faint pill, and 1 dp of vertical padding
    // keeps it close to the text height.
    Text(
        label,
        fontSize = 10.sp,
        color = Color.White,
        maxLines = 1,
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.18f), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 1.dp),
    )
}
