/*
 * Draws one selectable source as a full-width TV Surface whose corner radii depend on its place in
 * the list, with its own focus border and a label that leaves room at the end. Focus changes feed
 * a local flag that picks the border, text and chevron colours. The forward-key handling and the
 * end-of-row drawing are passed as objects built from canNavigateRight and a non-null navigate
 * lambda. Separately, createHandleImage renders a white chevron bitmap, and
 * SearchScreenHandleOverlay draws the row's content and then that bitmap, tinted, at the row's
 * end.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * One source (an addon's catalog) in the addon search's source list. [onFocused] runs when the
 * row gains focus; while [canNavigateRight], the forward key runs [onNavigateRight] and a chevron
 * is drawn at the row's end. [isFirst] and [isLast] round the list's outer corners.
 */
@Composable
fun SourceRow(
    label: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    onFocused: (() -> Unit)?,
    canNavigateRight: Boolean,
    onNavigateRight: (() -> Unit)?,
    isFirst: Boolean,
    isLast: Boolean,
    modifier: Modifier,
) {
    // Mirrors the Surface's focus and sets the border, label colour and chevron colour.
    var focused by remember { mutableStateOf(false) }
    // Forward means toward the row's end, so in right-to-left layouts the key is DirectionLeft.
    val forwardKey = if (LocalLayoutDirection.current == LayoutDirection.Rtl) Key.DirectionLeft else Key.DirectionRight
    // Falls back to a no-op so that the key handler and the drawer always get a lambda; the key
    // handler is enabled only when onNavigateRight is also non-null.
    val navigate = onNavigateRight ?: {}
    // Corner radii: a first row gets 10 dp top corners and a last row gets 10 dp bottom corners,
    // so a one-row list is rounded on all four; middle rows get 4 dp everywhere.
    val outer = 10.dp
    val inner = 4.dp
    val shape = RoundedCornerShape(
        topStart = if (isFirst) outer else inner, topEnd = if (isFirst) outer else inner,
        bottomStart = if (isLast) outer else inner, bottomEnd = if (isLast) outer else inner,
    )
    // The chevron is full white on focus and drops to half alpha otherwise.
    val chevronColor = if (focused) Color.White else Color.White.copy(alpha = 0.5f)
    // focusedScale 1f keeps the row from growing on focus. When the row is unfocused the border is
    // still drawn, but in a transparent colour, so its width stays the same in both states.
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged {
                // Set on every change, including loss of focus; onFocused runs only on gain.
                focused = it.isFocused
                if (it.isFocused) onFocused?.invoke()
            }
            .onKeyEvent(SourceRowKeyHandler(canNavigateRight && onNavigateRight != null, forwardKey, navigate))
            .border(GlassTokens.FocusOutlineWidth, if (focused) MaterialTheme.colorScheme.secondary else Color.Transparent, shape)
            .drawWithCache(SourceRowHandleDrawer(chevronColor, navigate, canNavigateRight)),
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isSelected) ACTIVE_FILL else Color.Transparent,
            focusedContainerColor = GlassTokens.ActiveFill,
            pressedContainerColor = SURFACE_PRESSED,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
    ) {
        // The 32 dp end padding keeps the ellipsized label clear of the chevron drawn at the row's
        // end.
        Text(
            text = label,
            color = if (focused || isSelected) Color.White else CONTENT_TEXT,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(start = 14.dp, end = 32.dp, top = 10.dp, bottom = 10.dp),
        )
    }
}

/** A right-pointing chevron, [size] pixels square, in white (tinted when drawn). */
internal fun CacheDrawScope.createHandleImage(size: Float): ImageBitmap {
    // Clamped to 1..64 px, so that a zero or negative size still gives a valid bitmap; for
    // example, 100.4 becomes 64 and 20.7 becomes 20.
    val side = size.toInt().coerceIn(1, 64)
    val image = ImageBitmap(side, side)
    // An open ">" stroke. For side 20 it runs from (7, 4) to (13, 10) to (7, 16).
    val path = Path().apply {
        moveTo(side * 0.35f, side * 0.2f)
        lineTo(side * 0.65f, side * 0.5f)
        lineTo(side * 0.35f, side * 0.8f)
    }
    // The stroke width is 12 % of the side (2.4 px at 20) with round caps and joins, and it is
    // drawn in white so that a ColorFilter can recolour it when drawn.
    Canvas(image).drawPath(path, Paint().apply {
        color = Color.White
        style = PaintingStyle.Stroke
        strokeWidth = side * 0.12f
        strokeCap = StrokeCap.Round
        strokeJoin = StrokeJoin.Round
    })
    return image
}

/** Draws the row, then (while [canNavigateRight]) the tinted [chevron] centred at its end. */
internal class SearchScreenHandleOverlay(
    private val onNavigateRight: () -> Unit,
    private val canNavigateRight: Boolean,
    private val chevron: ImageBitmap,
    private val tint: ColorFilter,
) : (ContentDrawScope) -> Unit {
    /**
     * The row's own content is drawn first, so the chevron sits on top of it.
     */
    override fun invoke(scope: ContentDrawScope) = with(scope) {
        drawContent()
        if (canNavigateRight) {
            // In LTR layouts the chevron's left edge is width − chevron width − 8 dp; for example,
            // 300 px − 24 px − 16 px at density 2 gives 260. In RTL layouts it sits 8 dp from the
            // left edge instead.
            val end = if (layoutDirection == LayoutDirection.Rtl) 8.dp.toPx() else size.width - chevron.width - 8.dp.toPx()
            // Vertically centred: for a row 48 px tall and a chevron 24 px tall, y is 12.
            drawImage(chevron, Offset(end, (size.height - chevron.height) / 2f), colorFilter = tint)
        }
    }
}
