package app.selvivia.androidtv.ui.components

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.Window
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.Dp

import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.theme.GlassTokens
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/** The glass look the active profile asked for: Frosted unless its frosted UI setting is off. */
@Composable
fun rememberGlassTier(): GlassTier {
    val frosted = LocalProfileSettings.current.useFrostedUi
    return remember(frosted) { if (frosted) GlassTier.Frosted else GlassTier.Minimal }
}

/**
 * A glass panel: on Frosted, [blurredBackdropBitmap] (a blurred capture of the host, drawn at
 * [hostSize] and shifted by the surface's own position so the panel shows what lies behind it),
 * then the tier's fill and an inset hairline, all painted by [GlassSurfaceDrawBehind].
 * [enabled] false leaves the content unpainted.
 */
@Composable
fun GlassSurface(
    tier: GlassTier,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(GlassTokens.PanelRadius),
    enabled: Boolean = true,
    blurredBackdropBitmap: Bitmap? = null,
    hostSize: () -> Size = { Size.Unspecified },
    hostOrigin: () -> Offset = { Offset.Zero },
    surfaceOffsetX: () -> Float = { 0f },
    surfaceOffsetY: () -> Float = { 0f },
    alpha: () -> Float = { 1f },
    frostedColor: Color = GlassTokens.FrostedFill,
    tintColor: Color = GlassTokens.MinimalFill,
    edge: GlassEdge? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val image = remember(blurredBackdropBitmap) {
        blurredBackdropBitmap?.takeUnless { it.isRecycled }?.asImageBitmap()
    }
    val painter = GlassSurfaceDrawBehind(
        alpha = alpha,
        tier = tier,
        bitmap = image,
        sizeProvider = hostSize,
        offsetX = { hostOrigin().x + surfaceOffsetX() },
        offsetY = { hostOrigin().y + surfaceOffsetY() },
        filter = null,
        frostedColor = frostedColor,
        tintColor = tintColor,
        edge = edge,
    )
    Column(
        modifier = modifier
            .clip(shape)
            .then(if (enabled) Modifier.drawBehind { painter(this) } else Modifier),
        content = content,
    )
}

/**
 * The glass paint of [GlassSurface] as a modifier for a panel drawn straight into the screen:
 * on Frosted the host capture [bitmap] shifted left by [offsetX], then the tier's fill ([fill] on
 * Minimal) and the hairline on [edge], over the first [edgeWidth] of the element. A recycled
 * bitmap is skipped and [invalidate] asks the host to draw again.
 */
fun Modifier.glassBackdrop(
    tier: GlassTier,
    bitmap: Bitmap?,
    invalidate: () -> Unit,
    offsetX: () -> Float,
    fill: Color = GlassTokens.MinimalFill,
    edge: GlassEdge? = null,
    edgeWidth: () -> Dp,
): Modifier = drawBehind {
    val usable = bitmap?.takeUnless { it.isRecycled }
    if (bitmap != null && usable == null) invalidate()
    val painter = GlassSurfaceDrawBehind(
        alpha = { 1f },
        tier = tier,
        bitmap = usable?.asImageBitmap(),
        sizeProvider = { usable?.let { Size(it.width.toFloat(), it.height.toFloat()) } ?: Size.Unspecified },
        offsetX = offsetX,
        offsetY = { 0f },
        filter = null,
        frostedColor = GlassTokens.FrostedFill,
        tintColor = fill,
        edge = edge,
    )
    clipRect(right = edgeWidth().toPx()) { painter(this) }
}

/**
 * Captures the activity window at 1/8 resolution via PixelCopy and softens it on a
 * background thread. Returns null below API 26, without an activity window, for an
 * empty root view, when allocation fails, or when the copy does not succeed.
 */
suspend fun captureBlurredScreenSnapshot(view: View): Bitmap? {
    // The PixelCopy overload that takes a Window needs API 26.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null
    var context: Context = view.context
    var window: Window? = null
    // This walks the ContextWrapper chain down to the Activity. Any other non-wrapper context ends
    // the walk with no window.
    while (true) {
        if (context is Activity) {
            window = context.window
            break
        }
        if (context !is ContextWrapper) break
        context = context.baseContext
    }
    if (window == null) return null
    val rootView = view.rootView ?: return null
    // This is 1/8 of the root view, e.g. 1920x1080 becomes 240x135.
    val width = rootView.width / 8
    val height = rootView.height / 8
    // A root view that is not yet laid out has zero size.
    if (width <= 0 || height <= 0) return null
    val bitmap =
        try {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } catch (e: OutOfMemoryError) {
            return null
        }
    val copied =
        suspendCancellableCoroutine<Boolean> { cont ->
            try {
                PixelCopy.request(
                    window,
                    bitmap,
                    { result -> if (cont.isActive) cont.resume(result == PixelCopy.SUCCESS) },
                    Handler(Looper.getMainLooper()),
                )
            } catch (e: Exception) {
                AppLog.w(
                    "ScreenSnapshot",
                    "PixelCopy request threw ${e.javaClass.simpleName}: ${e.message} \u2014 frosted surface falls back to flat fill",
                    null,
                )
                if (cont.isActive) cont.resume(false)
            }
        }
    if (!copied) {
        // The bitmap is not returned on failure, so it is released here.
        bitmap.recycle()
        return null
    }
    withContext(Dispatchers.Default) {
        // Downscale, then draw back with bilinear filtering to soften the capture.
        val small = Bitmap.createScaledBitmap(bitmap, maxOf(1, width / 4), maxOf(1, height / 4), true)
        Canvas(bitmap).drawBitmap(small, null, Rect(0, 0, width, height), Paint(Paint.FILTER_BITMAP_FLAG))
        // createScaledBitmap may return its input when the size is unchanged (a 1x1 capture).
        // Recycling that would destroy the returned bitmap.
        if (small !== bitmap) small.recycle()
    }
    return bitmap
}
