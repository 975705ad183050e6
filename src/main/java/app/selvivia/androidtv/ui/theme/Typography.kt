package app.selvivia.androidtv.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Typography

// Source-level form of TypographyKt.java, which builds the same styles through Kotlin's synthetic
// default-argument constructor (not callable from Java source). Uses Compose's own `sp`.
private fun style(size: Int, weight: FontWeight, spacing: TextUnit, lineHeight: Int) =
    TextStyle(fontSize = size.sp, fontWeight = weight, letterSpacing = spacing, lineHeight = lineHeight.sp)

/** The app's typography: Material 3's type scale (size, weight, letter spacing, line height). */
val StremioTypography: Typography = Typography(
    displayLarge = style(57, FontWeight.Normal, (-0.25).sp, 64),
    displayMedium = style(45, FontWeight.Normal, 0.sp, 52),
    displaySmall = style(36, FontWeight.Normal, 0.sp, 44),
    headlineLarge = style(32, FontWeight.Normal, 0.sp, 40),
    headlineMedium = style(28, FontWeight.Normal, 0.sp, 36),
    headlineSmall = style(24, FontWeight.Normal, 0.sp, 32),
    titleLarge = style(22, FontWeight.Medium, 0.sp, 28),
    titleMedium = style(16, FontWeight.Medium, 0.15.sp, 24),
    titleSmall = style(14, FontWeight.Medium, 0.1.sp, 20),
    bodyLarge = style(16, FontWeight.Normal, 0.5.sp, 24),
    bodyMedium = style(14, FontWeight.Normal, 0.25.sp, 20),
    bodySmall = style(12, FontWeight.Normal, 0.4.sp, 16),
    labelLarge = style(14, FontWeight.Medium, 0.1.sp, 20),
    labelMedium = style(12, FontWeight.Medium, 0.5.sp, 16),
    labelSmall = style(11, FontWeight.Medium, 0.5.sp, 16),
)
