package app.selvivia.androidtv.ui.components

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

import app.selvivia.androidtv.ui.theme.GlassTokens

import kotlin.math.roundToInt

// Paints the glass background: the backdrop bitmap on Frosted, a tint fill
// and an inset hairline, all faded by alpha() and clipped to the drawn size.
class GlassSurfaceDrawBehind(
    private val alpha: () -> Float,
    private val tier: GlassTier,
    private val bitmap: ImageBitmap?,
    private val sizeProvider: () -> Size,
    private val offsetX: () -> Float,
    private val offsetY: () -> Float,
    private val filter: ColorFilter?,
    private val frostedColor: Color,
    private val tintColor: Color,
    private val edge: GlassEdge?,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // Out-of-range values are clamped, so 1.4 paints fully opaque and -0.2 paints nothing.
        val a = alpha().coerceIn(0f, 1f)
        // Nothing to draw while fully transparent.
        if (a <= 0f) return
        // Both the canvas state and the draw context size are saved so the finally block puts them
        // back even if a draw call throws.
        val canvas = scope.drawContext.canvas
        val savedSize = scope.drawContext.size
        canvas.save()
        try {
            // Keeps the shifted bitmap from spilling outside the surface.
            canvas.clipRect(0f, 0f, scope.size.width, scope.size.height)
            if (tier == GlassTier.Frosted && bitmap != null) {
                // Fall back to the scope size while the provider reports an
                // unspecified size.
                val imgSize = sizeProvider().takeIf { it != Size.Unspecified } ?: scope.size
                // The offsets are negated and rounded: offsetX 120.4 places the bitmap at x =
                // -120.
                scope.drawImage(
                    image = bitmap,
                    dstOffset = IntOffset(
                        -offsetX().roundToInt(),
                        -offsetY().roundToInt(),
                    ),
                    dstSize = IntSize(imgSize.width.roundToInt(), imgSize.height.roundToInt()),
                    alpha = a,
                    colorFilter = filter,
                )
            }
            // Drawn after the bitmap, so the fill tints it rather than hiding under it.
            scope.drawRect(
                color = if (tier == GlassTier.Frosted) frostedColor else tintColor,
                alpha = a,
            )

            // Inset hairline: a vertical line on the glazed edge when an edge
            // is given, otherwise a line along the top.
            val hairlinePx = scope.run { GlassTokens.HairlineWidth.toPx() }
            if (edge != null) {
                val onStart = edge == GlassEdge.Start
                val ltr = scope.layoutDirection == LayoutDirection.Ltr
                // Start edge = left in LTR, right in RTL; End mirrors it.
                val left = if (onStart == ltr) 0f else scope.size.width - hairlinePx
                scope.drawRect(
                    color = GlassTokens.Hairline,
                    topLeft = Offset(left, 0f),
                    size = Size(hairlinePx, scope.size.height),
                    alpha = a,
                )
            } else {
                // The highlight starts one hairline below the top: with a 1 px hairline it covers
                // y 1 to 2.
                scope.drawRect(
                    color = GlassTokens.InsetHighlight,
                    topLeft = Offset(0f, hairlinePx),
                    size = Size(scope.size.width, hairlinePx),
                    alpha = a,
                )
            }
        } finally {
            canvas.restore()
            scope.drawContext.size = savedSize
        }
    }
}
