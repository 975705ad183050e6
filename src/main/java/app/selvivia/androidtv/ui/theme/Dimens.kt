package app.selvivia.androidtv.ui.theme

import androidx.compose.ui.unit.dp

/** Shared layout sizes. */
object Dimens {
    /** Gap between neighbouring cards in a row. */
    val CardGap = 12.dp
}
