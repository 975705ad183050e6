/*
 * Renders a glass side drawer from parameters held in the constructor. Invoking the instance
 * inside composition emits a full-screen focusable Box that traps D-pad focus and consumes back
 * and menu presses. That Box holds a scrim and a GlassSurface panel pinned to the end edge.
 * Animated values arrive as State and are read only inside the graphicsLayer and offset lambdas,
 * so fades and slides update in draw and layout without recomposing. After composition, a
 * LaunchedEffect moves focus into the drawer.
 */
package app.selvivia.androidtv.ui.components

import android.graphics.Bitmap
import android.view.View

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * Body of the glass drawer: a full-screen scrim, the drawer panel aligned to the end edge,
 * and the initial focus hand-off once the drawer is shown.
 */
class GlassDrawerContentLambda(
    private val focusRequester: FocusRequester,
    private val onKeyBack: () -> Unit,
    private val onKeyMenu: () -> Unit,
    private val scrimAlphaState: State<Float>,
    private val scrimBrush: Brush,
    private val drawerModifier: Modifier,
    private val offsetState: State<Float>,
    private val tier: GlassTier,
    private val hostView: View,
    private val fillFraction: Float,
    private val density: Density,
    private val initialFocusRequester: FocusRequester?,
    private val blurBitmap: MutableState<Bitmap?>,
    private val title: String,
    private val subtitle: String?,
    private val textStyle: TextStyle,
    private val badge: String?,
    private val footer: String?,
    private val selected: Boolean,
    private val content: @Composable () -> Unit,
) {
    /**
     * Called as instance() from a composable; every input is a private constructor value, so
     * changing any of them needs a new instance.
     */
    @Composable
    operator fun invoke() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(focusRequester)
                // Keeps D-pad focus inside the drawer; a focus request (closing the drawer) still leaves it.
                .focusProperties { onExit = { if (requestedFocusDirection != FocusDirection.Enter) cancelFocusChange() } }
                .focusable()
                .suppressOpenerKeyUp()
                .onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown) {
                        // Only key-down is acted on; returning true keeps the back or menu press
                        // from reaching ancestors.
                        if (isBackKey(event)) { onKeyBack(); return@onKeyEvent true }
                        if (isMenuKey(event)) { onKeyMenu(); return@onKeyEvent true }
                    }
                    // Key-up events and all other keys stay unconsumed and continue up the
                    // hierarchy.
                    false
                },
        ) {
            // Scrim behind the drawer panel.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = scrimAlphaState.value }
                    .background(scrimBrush),
            )

            // surfaceOffsetX gives the panel's left edge in host pixels. With a host width of
            // 1920, fillFraction 1, a 400 px panel and offset 0, the edge is at 1520; at offset
            // 400 it is at 1920, fully past the right edge.
            val drawerBlurLossyFill = GlassTokens.DrawerMinimalFill
            // Drawer panel wraps content in a GlassSurface fed by backdrop bitmap.
            GlassSurface(
                tier = tier,
                modifier = drawerModifier
                    .align(Alignment.CenterEnd)
                    .width(GlassTokens.DrawerWidth)
                    .fillMaxHeight()
                    .offset { IntOffset(offsetState.value.toInt(), 0) },
                shape = RectangleShape,
                blurredBackdropBitmap = blurBitmap.value,
                hostSize = { Size(hostView.width.toFloat(), hostView.height.toFloat()) },
                surfaceOffsetX = {
                    val panelWidthPx = with(density) { GlassTokens.DrawerWidth.toPx() }
                    hostView.width * fillFraction - panelWidthPx + offsetState.value
                },
                tintColor = drawerBlurLossyFill,
                edge = GlassEdge.Start,
            ) {
                // The header row is emitted before the caller's content within the panel.
                GlassDrawerRow(
                    title = title,
                    subtitle = subtitle,
                    textStyle = textStyle,
                    badge = badge,
                    footer = footer,
                    selected = selected,
                )
                // Caller content sits inside the focus-trapped Box, so D-pad navigation stays
                // among its focusables.
                content()
            }
        }

        // The constant key true runs this once on entry; a changed initialFocusRequester cancels
        // and relaunches it.
        LaunchedEffect(true, initialFocusRequester) {
            // Focusing the container first puts focus inside the drawer; one frame later the inner
            // target is focused, and when it is null focus stays on the container.
            focusDrawerWithInitial(
                containerFocusRequester = focusRequester,
                initialFocusRequester = initialFocusRequester,
            )
        }
    }
}
