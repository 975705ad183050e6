/*
 * Composable callback that draws placeholder content with the captured width. Kind 0 uses
 * QrCodeKt.SkeletonPosterRow_8Feqmps and any other kind uses QrCodeKt.DownloadingContent.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack

class PosterRowSkeletonLambda(
    private val itemWidth: Float,
    changed: Int,
    private val kind: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, intValue: Int) {
        when (kind) {
            // Both calls pass fixed flags from Stack.updateChangedFlags(1) rather than the
            // incoming int.
            0 -> QrCodeKt.SkeletonPosterRow_8Feqmps(
                itemWidth,
                composer,
                Stack.updateChangedFlags(1),
            )
            else -> QrCodeKt.DownloadingContent(
                itemWidth,
                composer,
                Stack.updateChangedFlags(1),
            )
        }
    }
}
