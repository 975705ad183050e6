package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

/**
 * Default used when no controller is provided. Because the local is static, providing a different
 * controller recomposes everything below it.
 */
val LocalGlassToast = staticCompositionLocalOf { GlassToastController() }

/**
 * Shows the current request of [controller] in a popup; shows nothing while
 * there is none.
 */
@Composable
fun GlassToastHost(controller: GlassToastController) {
    val view = LocalView.current
    // Resolved here and handed to the popup content as a plain value.
    val tier = rememberGlassTier()
    // Reading current here makes the host recompose whenever a new request is set.
    val current = controller.current ?: return
    // The popup does not take focus, so D-pad focus stays on the screen underneath.
    Popup(
        properties = PopupProperties(
            focusable = false,
            clippingEnabled = false,
        ),
    ) {
        GlassToastContent(request = current, tier = tier, view = view, controller = controller)
    }
}
