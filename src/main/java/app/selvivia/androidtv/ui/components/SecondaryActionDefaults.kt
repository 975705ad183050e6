package app.selvivia.androidtv.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Shared size and colors for secondary action buttons.
 */
object SecondaryActionDefaults {
    /** Icon size for secondary actions. */
    val iconSize = 20.dp

    /** 80% white. */
    val contentColor = Color.White.copy(alpha = 0.8f)

    /** Near-black (`#151515`) content color when focused. */
    val focusedContentColor = Color(0xFF151515)

}
