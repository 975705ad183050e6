/*
 * Builds the app's dark TV Material theme, with only the secondary color changeable per call, and
 * wraps the content in a full-screen box whose default content color is white.
 */
package app.selvivia.androidtv.ui.theme

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme

/**
 * White primary on black background; the low-alpha white container and red error variants keep
 * focus and error states visible on the dark surface.
 */
val StremioDarkColorScheme = darkColorScheme(
    primary = Color.White,
    onPrimary = Color(0xFF0B0B10),
    primaryContainer = Color.White.copy(alpha = 0.18f),
    onPrimaryContainer = Color.White,
    secondary = Color.White,
    onSecondary = Color.White,
    background = Color(0xFF000000),
    onBackground = Color.White,
    surface = Color(0xFF12121A),
    onSurface = Color.White,
    surfaceTint = Color.White,
    error = Color(0xFFE57373),
    onError = Color.White,
    errorContainer = Color(0xFFE57373).copy(alpha = 0.2f),
    onErrorContainer = Color(0xFFE57373),
    border = Color(0xFF49454F),
)

@Composable
fun SelviViaTheme(
    accentColor: Color = Color.White,
    content: @Composable () -> Unit,
) {
    // Only secondary is replaced; the default accent, white, leaves the scheme unchanged.
    val scheme = StremioDarkColorScheme.copy(secondary = accentColor)
    MaterialTheme(
        colorScheme = scheme,
        typography = StremioTypography,
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                androidx.compose.runtime.CompositionLocalProvider(
                    androidx.tv.material3.LocalContentColor provides MaterialTheme.colorScheme.onBackground,
                ) {
                    content()
                }
        }
    }
}
