/*
 * Shows a list of choices in a focusable Popup placed just below an anchor rectangle, with a
 * GlassSurface holding one GlassSelectRow per option. When the glass tier is Frosted, the rows
 * stay hidden until captureBlurredScreenSnapshot has returned a bitmap. That bitmap is handed to
 * the surface as its backdrop and recycled when the popup leaves composition. Focus first sits on
 * a full-screen capturing box that swallows navigation key presses, then moves to the selected row
 * once the rows are shown. Back, Escape and the popup's own dismiss request call onDismiss, and
 * choosing a row calls onSelect with its index.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import kotlin.math.roundToInt

/**
 * POPOVER_WIDTH is the default surface width. The padding and row gap space the rows inside it,
 * POPOVER_GAP separates the anchor's bottom edge from the popover, and the screen margin bounds
 * the placement clamp below.
 */
val POPOVER_WIDTH: Dp = 165.dp
val POPOVER_PADDING: Dp = 5.dp
val POPOVER_ROW_GAP: Dp = 1.dp
val POPOVER_GAP: Dp = 10.dp
val POPOVER_SCREEN_MARGIN: Dp = 12.dp

/**
 * Anchored glass popover listing [options]; selecting a row calls [onSelect]
 * with its index.
 */
@Composable
fun GlassPopover(
    anchorBounds: Rect,
    options: List<GlassPopoverOption>,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit,
    width: Dp = POPOVER_WIDTH,
) {
    val view = LocalView.current
    val glassTier = rememberGlassTier()
    val captureFocus = remember { FocusRequester() }
    val firstRowFocus = remember { FocusRequester() }
    // With no option marked selected, indexOfFirst gives -1, which is raised to 0 so the first row
    // receives initial focus.
    val selectedIndex = options.indexOfFirst { it.selected }.coerceAtLeast(0)
    Popup(
        alignment = Alignment.TopStart,
        onDismissRequest = onDismiss,
        properties = PopupProperties(
            focusable = true,
            dismissOnBackPress = true,
        ),
    ) {
        val blurredBackdrop = remember { mutableStateOf<android.graphics.Bitmap?>(null) }
        // Frosted waits for the blurred snapshot before the surface is shown.
        val ready = remember { mutableStateOf(glassTier != GlassTier.Frosted) }
        if (glassTier == GlassTier.Frosted) {
            androidx.compose.runtime.LaunchedEffect(Unit) {
                // The effect is keyed on Unit, so the snapshot is taken once per popup, and ready
                // flips only after it returns.
                blurredBackdrop.value = captureBlurredScreenSnapshot(view)
                ready.value = true
            }
        }
        DisposableEffect(Unit) {
            onDispose {
                // Recycling frees the snapshot's pixels when the popup closes. Clearing the state
                // afterwards keeps the recycled bitmap from being passed to GlassSurface again.
                blurredBackdrop.value?.recycle()
                blurredBackdrop.value = null
            }
        }
        val surfacePosition = remember { mutableStateOf(Offset(0f, 0f)) }

        Box(
            modifier = androidx.compose.ui.Modifier
                .fillMaxSize()
                .focusRequester(captureFocus)
                .focusable()
                .suppressOpenerKeyUp()
                .onKeyEvent { event ->
                    val key = event.key
                    // Only KeyDown events can be consumed here, because the && short-circuits and
                    // KeyUp and other event types are reported as unhandled.
                    event.type == KeyEventType.KeyDown && when (key) {
                        Key.Back, Key.Escape,
                        -> {
                            onDismiss()
                            true
                        }
                        // Remaining navigation keys are consumed so they
                        // don't reach the screen behind the popover.
                        Key.DirectionLeft, Key.DirectionRight,
                        Key.DirectionUp, Key.DirectionDown,
                        Key.Enter, Key.DirectionCenter,
                        -> true
                        else -> false
                    }
                },
        ) {
            if (ready.value) {
                // Places the popover below the anchor, kept inside the screen margins.
                Box(
                    modifier = androidx.compose.ui.Modifier.layout { measurable, constraints ->
                        val placeable = measurable.measure(constraints)
                        val margin = POPOVER_SCREEN_MARGIN.roundToPx()
                        // Raising each upper bound to at least margin keeps the coerceIn range
                        // valid when the popover is wider or taller than the space inside the
                        // margins, and in that case the popover is pinned at the margin. For
                        // example, with a 12 px margin, a 1920 px wide popup and a 165 px wide
                        // surface, maxX is 1743, so an anchor whose left edge is at 1800 puts the
                        // popover at x = 1743.
                        val maxX = (constraints.maxWidth - placeable.width - margin).coerceAtLeast(margin)
                        val maxY = (constraints.maxHeight - placeable.height - margin).coerceAtLeast(margin)
                        val x = anchorBounds.left.roundToInt().coerceIn(margin, maxX)
                        // The top edge sits POPOVER_GAP below the anchor. Near the bottom of the
                        // screen, clamping to maxY moves the popover up, where it can cover the
                        // anchor.
                        val y = (anchorBounds.bottom.roundToInt() + POPOVER_GAP.roundToPx())
                            .coerceIn(margin, maxY)
                        // Reporting the full constraint size lets the child be placed at absolute
                        // x and y within the full-size popup.
                        layout(constraints.maxWidth, constraints.maxHeight) {
                            placeable.place(x, y)
                        }
                    },
                ) {
                    GlassSurface(
                        tier = glassTier,
                        modifier = androidx.compose.ui.Modifier
                            .width(width)
                            .onGloballyPositioned { coords ->
                                surfacePosition.value = coords.positionInWindow()
                            },
                        blurredBackdropBitmap = blurredBackdrop.value,
                        hostSize = { androidx.compose.ui.geometry.Size(view.rootView.width.toFloat(), view.rootView.height.toFloat()) },
                        hostOrigin = {
                            val location = IntArray(2)
                            view.getLocationOnScreen(location)
                            Offset(location[0].toFloat(), location[1].toFloat())
                        },
                        surfaceOffsetX = { surfacePosition.value.x },
                        surfaceOffsetY = { surfacePosition.value.y },
                    ) {
                        Column(
                            modifier = androidx.compose.ui.Modifier
                                .padding(POPOVER_PADDING)
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(POPOVER_ROW_GAP),
                        ) {
                            options.forEachIndexed { index, option ->
                                GlassSelectRow(
                                    label = option.label,
                                    selected = option.selected,
                                    onClick = { onSelect(index) },
                                    focusRequester = if (index == selectedIndex) {
                                        // Only the selected row gets this requester, so the
                                        // requestFocus in the effect below lands on that row.
                                        firstRowFocus
                                    } else {
                                        null
                                    },
                                )
                            }
                        }
                    }
                }
            }
            // Holds focus on the popup until the rows are shown, then moves it
            // to the selected row.
            LaunchedEffect(ready.value) {
                if (ready.value) {
                    firstRowFocus.requestFocus()
                } else {
                    // This branch runs only for Frosted while the snapshot is pending. The effect
                    // restarts when ready changes, and the restart moves focus to the selected
                    // row.
                    captureFocus.requestFocus()
                }
            }
        }
    }
}
