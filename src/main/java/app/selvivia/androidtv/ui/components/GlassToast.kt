/*
 * Renders toasts from a GlassToastController in a non-focusable popup. The host reads
 * controller.current and hands a present request, the glass tier and the host view to the content.
 * The content times the request out on its own and draws a bottom-centered glass banner with an
 * optional glyph badge and the message. A newer request on the controller replaces the banner.
 */
package app.selvivia.androidtv.ui.components

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.theme.GlassTokens
import kotlinx.coroutines.delay
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

/**
 * Without a provider, the default is a fresh controller; because the local is static, changing the
 * provided value recomposes the whole subtree beneath it.
 */
val LocalGlassToast = staticCompositionLocalOf { GlassToastController() }

/**
 * Shows the current request of [controller] in a popup; shows nothing while
 * there is none.
 */
@Composable
fun GlassToastHost(controller: GlassToastController) {
    // Read here, outside the popup, so that the size provider measures the host's view hierarchy
    // instead of the popup's own window.
    val view = LocalView.current
    // Resolved here and handed to the popup content as a plain value.
    val tier = rememberGlassTier()
    // Reading current is a snapshot read, so a later show() recomposes this host; a null value
    // removes the popup entirely.
    val current = controller.current ?: return
    Popup(
        properties = PopupProperties(
            focusable = false,
            clippingEnabled = false,
        ),
    ) {
        GlassToastContent(request = current, tier = tier, view = view, controller = controller)
    }
}

/**
 * The toast itself: a glass banner near the bottom of the screen with the request's glyph and
 * message. It hides once [GlassToastRequest.durationMillis] has passed, or as soon as the
 * controller moves on to another request.
 */
@Composable
fun GlassToastContent(
    request: GlassToastRequest,
    tier: GlassTier,
    view: View,
    controller: GlassToastController,
) {
    // Keyed on the request, so a new request starts with a fresh false flag and its own timer, and
    // the previous effect is cancelled.
    val expired = remember(request) { mutableStateOf(false) }
    LaunchedEffect(request) {
        delay(request.durationMillis)
        expired.value = true
    }
    // Identity check: a request that show() has already replaced is hidden even before its timer
    // runs out.
    if (expired.value || controller.current !== request) return
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(bottom = GlassTokens.BannerBottomMargin),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Kind 0 makes the provider report the root view's size in pixels, which covers the whole
        // host window rather than only the banner.
        GlassSurface(
            tier = tier,
            shape = RoundedCornerShape(GlassTokens.BannerRadius),
            hostSize = GlassToastSizeProvider(view, 0),
            frostedColor = GlassTokens.BannerFrostedFill,
        ) {
            Row(
                modifier = Modifier.padding(
                    horizontal = GlassTokens.BannerHorizontalPadding,
                    vertical = GlassTokens.BannerVerticalPadding,
                ),
                horizontalArrangement = Arrangement.spacedBy(GlassTokens.BannerItemGap),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The badge is left out when glyph is null; GlassToastRequest defaults it to a
                // check mark, or to "!" for errors.
                request.glyph?.let { glyph ->
                    Box(
                        modifier = Modifier
                            .size(GlassTokens.BannerIconSize)
                            .background(GlassTokens.BannerIconFill, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(glyph, color = Color.White, style = MaterialTheme.typography.titleMedium)
                    }
                }
                Text(request.message, color = Color.White, style = MaterialTheme.typography.bodyLarge)
            }
        }
    }
}
