package app.selvivia.androidtv.ui.player.subtitle

import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.text.CueGroup
import androidx.media3.ui.SubtitleView

/**
 * Draws [cues] in a media3 [SubtitleView] with the profile's subtitle style (written from the
 * SubtitleViewWrapperLambda/SubtitleViewBoxLambda renderings). [bottomInset] (px) lifts the
 * subtitles above the player's bottom chrome; text and bitmaps are scaled back up by the height
 * that inset takes away.
 */
@Composable
internal fun SubtitleViewWrapper(
    cues: CueGroup,
    textColor: String,
    edgeType: String,
    bold: Boolean,
    textSizePercent: Int,
    bottomPaddingPercent: Int,
    alphaPercent: Int,
    inverse: Boolean,
    bottomInset: Int,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier) {
        val boxH = constraints.maxHeight
        val scale = if (bottomInset in 1 until boxH) boxH.toFloat() / (boxH - bottomInset) else 1f
        val bottomInsetDp = with(LocalDensity.current) { bottomInset.toDp() }
        val factory = remember { { context: Context -> SubtitleView(context) } }
        val update = remember(textColor, edgeType, bold, inverse, textSizePercent, scale, bottomPaddingPercent, alphaPercent, cues) {
            SubtitleViewUpdateLambda(textColor, edgeType, bold, inverse, textSizePercent, scale, bottomPaddingPercent, alphaPercent, cues)
        }
        AndroidView(factory, Modifier.fillMaxSize().padding(bottom = bottomInsetDp), update)
    }
}
