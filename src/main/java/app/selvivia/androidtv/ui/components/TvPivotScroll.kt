@file:JvmName("TvScrollSpecKt")

package app.selvivia.androidtv.ui.components

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

// Source-level form of TvScrollSpec.kt, which holds these as compiled Compose (kept out of the
// build). The JVM name stays TvScrollSpecKt, which TvBringIntoViewSpec reads.

/** Spring used for soft scrolling of lazy lists. */
@JvmField
val TvSoftScrollSpec: SpringSpec<Float> = spring(dampingRatio = 1f, stiffness = 180f)

/**
 * Lazy lists inside [content] bring a focused item to [parentFraction] of the viewport plus
 * [pivotOffset] (rounded to pixels) from the start, instead of scrolling by the least distance.
 */
@Composable
fun ProvideTvPivotOffset(
    pivotOffset: Dp = 0.dp,
    parentFraction: Float = 0f,
    content: @Composable () -> Unit,
) {
    val offsetPx = with(LocalDensity.current) { pivotOffset.roundToPx() }
    val spec = remember(parentFraction, offsetPx) { TvBringIntoViewSpec(parentFraction, 0f, offsetPx) }
    CompositionLocalProvider(LocalBringIntoViewSpec provides spec, content = content)
}

/**
 * Scrolls to [index] with [TvSoftScrollSpec] when the item is visible; otherwise falls back to
 * the list's own animated scroll, since an off-screen item has no offset yet.
 */
suspend fun LazyListState.animateScrollToItemSoft(index: Int) {
    val item = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    if (item != null) {
        // Scrolling by the item's offset brings its leading edge to the list's start.
        animateScrollBy(item.offset.toFloat(), TvSoftScrollSpec)
    } else {
        animateScrollToItem(index)
    }
}

/** Draws the content clipped to the area past [offset] from the start edge (the nav rail side). */
fun Modifier.clipToNavRail(offset: Dp): Modifier = drawWithContent {
    val edge = offset.toPx()
    if (layoutDirection == LayoutDirection.Ltr) {
        clipRect(left = edge) { this@drawWithContent.drawContent() }
    } else {
        clipRect(right = size.width - edge) { this@drawWithContent.drawContent() }
    }
}
