package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

/** Font size of Material's bodySmall, for list rows. */
val MBodySmall = 12.sp

/** Badge names a list row may carry. */
object GlassBadge {
    /** The row's text is English. */
    const val ENG = "ENG"
}

/** Small "ENG" pill drawn after an English row label. */
@Composable
fun EngPill() {
    Text(
        text = GlassBadge.ENG,
        modifier = Modifier
            .background(Color.White.copy(alpha = 0.15f), RoundedCornerShape(4.dp))
            .padding(horizontal = 5.dp, vertical = 1.dp),
        color = Color.White.copy(alpha = 0.8f),
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
