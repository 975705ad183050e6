// Stand-in for androidx.tv.material3 (TV Material 3), which no registry serves: only the members
// the app calls, handing text, icons and text styles on to Compose material3.
package androidx.tv.material3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

@RequiresOptIn(message = "This TV Material API is experimental.")
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalTvMaterial3Api

/**
 * These aliases make the theme's typography and shapes the same types as Compose material3's, so
 * material3 values can be passed in directly. TV Material defines its own Typography and Shapes
 * classes with the same roles.
 */
typealias Typography = androidx.compose.material3.Typography
typealias Shapes = androidx.compose.material3.Shapes

/** TV colour roles: Material 3's, with `border`/`borderVariant` in place of outline. */
data class ColorScheme(
    val primary: Color,
    val onPrimary: Color,
    val primaryContainer: Color,
    val onPrimaryContainer: Color,
    val inversePrimary: Color,
    val secondary: Color,
    val onSecondary: Color,
    val secondaryContainer: Color,
    val onSecondaryContainer: Color,
    val tertiary: Color,
    val onTertiary: Color,
    val tertiaryContainer: Color,
    val onTertiaryContainer: Color,
    val background: Color,
    val onBackground: Color,
    val surface: Color,
    val onSurface: Color,
    val surfaceVariant: Color,
    val onSurfaceVariant: Color,
    val surfaceTint: Color,
    val inverseSurface: Color,
    val inverseOnSurface: Color,
    val error: Color,
    val onError: Color,
    val errorContainer: Color,
    val onErrorContainer: Color,
    val border: Color,
    val borderVariant: Color,
    val scrim: Color,
)

private val M3Dark = androidx.compose.material3.darkColorScheme()

/** Defaults are Compose material3's dark scheme; outline roles become the border roles. */
fun darkColorScheme(
    primary: Color = M3Dark.primary,
    onPrimary: Color = M3Dark.onPrimary,
    primaryContainer: Color = M3Dark.primaryContainer,
    onPrimaryContainer: Color = M3Dark.onPrimaryContainer,
    inversePrimary: Color = M3Dark.inversePrimary,
    secondary: Color = M3Dark.secondary,
    onSecondary: Color = M3Dark.onSecondary,
    secondaryContainer: Color = M3Dark.secondaryContainer,
    onSecondaryContainer: Color = M3Dark.onSecondaryContainer,
    tertiary: Color = M3Dark.tertiary,
    onTertiary: Color = M3Dark.onTertiary,
    tertiaryContainer: Color = M3Dark.tertiaryContainer,
    onTertiaryContainer: Color = M3Dark.onTertiaryContainer,
    background: Color = M3Dark.background,
    onBackground: Color = M3Dark.onBackground,
    surface: Color = M3Dark.surface,
    onSurface: Color = M3Dark.onSurface,
    surfaceVariant: Color = M3Dark.surfaceVariant,
    onSurfaceVariant: Color = M3Dark.onSurfaceVariant,
    surfaceTint: Color = primary,
    inverseSurface: Color = M3Dark.inverseSurface,
    inverseOnSurface: Color = M3Dark.inverseOnSurface,
    error: Color = M3Dark.error,
    onError: Color = M3Dark.onError,
    errorContainer: Color = M3Dark.errorContainer,
    onErrorContainer: Color = M3Dark.onErrorContainer,
    border: Color = M3Dark.outline,
    borderVariant: Color = M3Dark.outlineVariant,
    scrim: Color = M3Dark.scrim,
): ColorScheme = ColorScheme(
    primary, onPrimary, primaryContainer, onPrimaryContainer, inversePrimary, secondary, onSecondary,
    secondaryContainer, onSecondaryContainer, tertiary, onTertiary, tertiaryContainer, onTertiaryContainer,
    background, onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant, surfaceTint,
    inverseSurface, inverseOnSurface, error, onError, errorContainer, onErrorContainer, border,
    borderVariant, scrim,
)

val LocalColorScheme = staticCompositionLocalOf { darkColorScheme() }
val LocalTypography = staticCompositionLocalOf { Typography() }
val LocalShapes = staticCompositionLocalOf { Shapes() }

/** Shared with Compose material3, so its Text and Icon read the colour a TV surface provides. */
val LocalContentColor: ProvidableCompositionLocal<Color> = androidx.compose.material3.LocalContentColor

@Composable
fun ProvideTextStyle(value: TextStyle, content: @Composable () -> Unit) =
    androidx.compose.material3.ProvideTextStyle(value, content)

@Composable
fun MaterialTheme(
    colorScheme: ColorScheme = MaterialTheme.colorScheme,
    shapes: Shapes = MaterialTheme.shapes,
    typography: Typography = MaterialTheme.typography,
    content: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalColorScheme provides colorScheme,
        LocalShapes provides shapes,
        LocalTypography provides typography,
    ) {
        ProvideTextStyle(typography.bodyLarge, content)
    }
}

object MaterialTheme {
    val colorScheme: ColorScheme
        @Composable @ReadOnlyComposable get() = LocalColorScheme.current
    val typography: Typography
        @Composable @ReadOnlyComposable get() = LocalTypography.current
    val shapes: Shapes
        @Composable @ReadOnlyComposable get() = LocalShapes.current
}
