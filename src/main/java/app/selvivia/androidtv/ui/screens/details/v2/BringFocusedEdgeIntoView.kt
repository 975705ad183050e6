package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.unit.IntSize

/**
 * Brings the focused HEAD or TAIL block fully into view, extending its bounds by [insetPx] above
 * the head or below the tail. Focus on any other row leaves the scroll unchanged.
 */
internal suspend fun bringFocusedEdgeIntoView(
    rows: List<*>,
    focused: Pair<Int, Int>,
    headSize: IntSize?,
    headRequester: BringIntoViewRequester,
    insetPx: Float,
    tailSize: IntSize?,
    tailRequester: BringIntoViewRequester,
) {
    // An empty list or an out-of-range row gives no edge. A single row counts as HEAD, not TAIL.
    val edge = focused.first.takeUnless { rows.isEmpty() || it !in rows.indices }
        ?.let { r -> if (r == 0) ExpandedBlock.HEAD else if (r == rows.size - 1) ExpandedBlock.TAIL else null }
    when (edge) {
        ExpandedBlock.HEAD -> headSize?.let {
            // A top of -insetPx also reveals the margin above the head. A null size does nothing.
            headRequester.bringIntoView(
                Rect(0f, -insetPx, it.width.toFloat(), it.height.toFloat()),
            )
        }
        ExpandedBlock.TAIL -> tailSize?.let {
            // Adding insetPx to the height also reveals the margin below the tail.
            tailRequester.bringIntoView(
                Rect(0f, 0f, it.width.toFloat(), it.height.toFloat() + insetPx),
            )
        }
        null -> Unit
    }
}
