/*
 * Slides a glass side panel in over a gradient scrim and routes its Back and Menu keys.
 * GlassDrawer remembers an open flag that drives two animations: the panel offset, from its width
 * in pixels down to 0, and the scrim alpha, from 0 to 1. A startup effect captures a blurred
 * backdrop on the Frosted tier before handing the flag to openDrawerFirst. Everything, including
 * the heading values, is passed to GlassDrawerContentLambda, whose result is invoked at once.
 * GlassDrawerRow renders a heading of badge, title, subtitle and footer, and isBackKey and
 * isMenuKey classify key events.
 */
package app.selvivia.androidtv.ui.components

import android.graphics.Bitmap
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * Escape counts as Back, so a keyboard can leave drawers the same way a remote does.
 */
internal fun isBackKey(event: KeyEvent): Boolean = event.key == Key.Back || event.key == Key.Escape

internal fun isMenuKey(event: KeyEvent): Boolean = event.key == Key.Menu

/**
 * A glass panel that slides in from the end edge over a scrim. Back goes up one level through
 * [onBack] when there is one, otherwise it closes the drawer through [onDismiss]; Menu closes it
 * unless [closeEnabled] is false (a root level is always left with Back). [initialFocusRequester]
 * takes focus once the drawer is shown.
 */
@Composable
fun GlassDrawer(
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    title: String?,
    titleStyle: TextStyle? = null,
    subtitle: String? = null,
    byline: String? = null,
    closeEnabled: Boolean = true,
    onBack: (() -> Unit)? = null,
    initialFocusRequester: FocusRequester? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val view = LocalView.current
    val density = LocalDensity.current
    val tier = rememberGlassTier()
    val blurBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val open = remember { mutableStateOf(false) }
    val containerFocus = remember { FocusRequester() }
    // The width in pixels is the closed offset, so the panel starts a full width away and animates
    // to 0 when open turns true.
    val panelWidthPx = with(density) { GlassTokens.DrawerWidth.toPx() }
    val offset = animateFloatAsState(if (open.value) 0f else panelWidthPx, label = "drawerOffset")
    val scrimAlpha = animateFloatAsState(if (open.value) 1f else 0f, label = "drawerScrim")
    // On Frosted, the capture finishes before openDrawerFirst receives the open flag, so the
    // backdrop is taken before the drawer starts opening. Other tiers skip the capture.
    LaunchedEffect(Unit) {
        if (tier == GlassTier.Frosted) captureBlurInto(view, blurBitmap)
        openDrawerFirst(open)
    }
    // The backdrop is recycled and cleared when the drawer leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            blurBitmap.value?.recycle()
            blurBitmap.value = null
        }
    }
    // onBack?.invoke() yields Unit, not null, when onBack exists, so onDismiss runs only when
    // there is no onBack. Menu dismisses only while closeEnabled is true. A null title becomes the
    // empty string.
    GlassDrawerContentLambda(
        focusRequester = containerFocus,
        onKeyBack = { onBack?.invoke() ?: onDismiss() },
        onKeyMenu = { if (closeEnabled) onDismiss() },
        scrimAlphaState = scrimAlpha,
        scrimBrush = Brush.horizontalGradient(listOf(GlassTokens.ScrimStart, Color.Black.copy(alpha = 0.8f))),
        drawerModifier = modifier,
        offsetState = offset,
        tier = tier,
        hostView = view,
        fillFraction = 1f,
        density = density,
        initialFocusRequester = initialFocusRequester,
        blurBitmap = blurBitmap,
        title = title.orEmpty(),
        subtitle = subtitle,
        textStyle = titleStyle ?: MaterialTheme.typography.titleLarge,
        badge = null,
        footer = byline,
        selected = false,
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = GlassTokens.DrawerHorizontalPadding)
                    .padding(bottom = GlassTokens.DrawerVerticalPadding),
                content = content,
            )
        },
    )()
}

/** The drawer's heading: [title], then [subtitle], a [badge] and a [footer] line when given. */
@Composable
internal fun GlassDrawerRow(
    title: String,
    subtitle: String?,
    textStyle: TextStyle,
    badge: String?,
    footer: String?,
    selected: Boolean,
) {
    // The badge is drawn even when it is an empty string, and the title is skipped when empty.
    // Subtitle and footer are skipped when null or blank. A selected row colors its title with the
    // theme's secondary color.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = GlassTokens.DrawerHorizontalPadding,
                end = GlassTokens.DrawerHorizontalPadding,
                top = GlassTokens.DrawerVerticalPadding,
                bottom = 16.dp,
            ),
    ) {
        if (badge != null) {
            Text(badge, color = GlassTokens.BreadcrumbText, style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(4.dp))
        }
        if (title.isNotEmpty()) {
            Text(
                title,
                color = if (selected) MaterialTheme.colorScheme.secondary else Color.White,
                fontWeight = FontWeight.SemiBold,
                style = textStyle,
            )
        }
        if (!subtitle.isNullOrBlank()) {
            Text(subtitle, color = GlassTokens.SubtitleText, style = MaterialTheme.typography.bodyMedium)
        }
        if (!footer.isNullOrBlank()) {
            Spacer(Modifier.height(4.dp))
            Text(footer, color = GlassTokens.BreadcrumbText, style = MaterialTheme.typography.bodySmall)
        }
    }
}
