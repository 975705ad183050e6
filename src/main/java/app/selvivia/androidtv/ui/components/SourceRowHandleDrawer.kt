/*
 * Builds the cached drawing for a source-row handle. It makes a handle image from half the row's
 * width and a SrcIn tint filter from the given color. It then returns a draw-with-content step
 * that hands both, with the navigation callback and flag, to SearchScreenHandleOverlay.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color

/**
 * Draws a handle image over the content, tinted with [color].
 */
internal class SourceRowHandleDrawer(
    private val color: Color,
    private val onNavigateRight: () -> Unit,
    private val canNavigateRight: Boolean,
) : (CacheDrawScope) -> DrawResult {
    override fun invoke(scope: CacheDrawScope): DrawResult {
        // Half the width: a 200-pixel-wide row passes 100.
        val chevron = scope.createHandleImage(scope.size.width / 2f)
        // SrcIn tint: platform BlendModeColorFilter on API 29+, PorterDuffColorFilter below.
        val tintFilter = BlendModeColorFilter(color, BlendMode.SrcIn)

        return scope.onDrawWithContent(
            SearchScreenHandleOverlay(
                onNavigateRight,
                canNavigateRight,
                chevron,
                tintFilter,
            ),
        )
    }
}
