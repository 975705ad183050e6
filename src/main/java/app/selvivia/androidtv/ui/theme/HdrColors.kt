package app.selvivia.androidtv.ui.theme

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

// Source-level form of HdrColorsKt.java (a Java rendering of this Kotlin file that cannot call the
// Compose API it names).

/** Dim grey (0xFFA0A0A0) used in place of white. */
val HDR_DIM_WHITE = Color(0xFFA0A0A0)

/**
 * The player's white, defaulting to pure white. A dynamic local, so changing a provided value
 * recomposes only the composables that read it.
 */
val LocalPlayerWhite = compositionLocalOf { Color.White }
