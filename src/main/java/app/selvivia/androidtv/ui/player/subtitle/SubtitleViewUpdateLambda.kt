/*
 * Applies subtitle settings to a SubtitleView. It switches off embedded styles and sizes, maps the
 * colour name and edge type to a CaptionStyleCompat, and sets the text size, bottom padding and
 * alpha. It then hands over the cues, with bitmap cue heights multiplied by the same scale as the
 * text.
 */
package app.selvivia.androidtv.ui.player.subtitle

import android.graphics.Typeface
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView

internal class SubtitleViewUpdateLambda(
    private val textColor: String,
    private val edgeType: String,
    private val bold: Boolean,
    private val inverse: Boolean,
    private val textSizePercent: Int,
    private val scale: Float,
    private val bottomPaddingPercent: Int,
    private val alphaPercent: Int,
    private val cues: CueGroup,
) : Function1<SubtitleView, Unit> {
    @OptIn(UnstableApi::class)
    override fun invoke(sv: SubtitleView) {
        // Ignore embedded styles and font sizes; the user's settings govern the look.
        sv.setApplyEmbeddedStyles(false)
        sv.setApplyEmbeddedFontSizes(false)
        // Any unknown name falls back to white. With inverse, each colour except gray uses a
        // dimmer variant; for example, "cyan" becomes 0xFF00A0A0.
        val fg = when (textColor) {
            "yellow" -> if (inverse) 0xFFA0A000.toInt() else 0xFFFFFF00.toInt()
            "cyan" -> if (inverse) 0xFF00A0A0.toInt() else 0xFF00FFFF.toInt()
            "green" -> if (inverse) 0xFF00A000.toInt() else 0xFF00FF00.toInt()
            "gray" -> 0xFF808080.toInt()
            else -> if (inverse) 0xFFA0A0A0.toInt() else 0xFFFFFFFF.toInt()
        }
        // "semi_transparent" gives a half-alpha black box and "solid" an opaque one. Any other
        // value gives a transparent background, and the text is outlined instead.
        val isSemiTransparent = edgeType == "semi_transparent"
        val isSolid = edgeType == "solid"
        val hasBackground = isSemiTransparent || isSolid
        val bgColor =
            if (isSemiTransparent) 0x80000000.toInt() else if (isSolid) 0xFF000000.toInt() else 0
        // Without a background box the text gets an outline instead.
        val style = CaptionStyleCompat(
            fg,
            bgColor,
            0,
            if (hasBackground) CaptionStyleCompat.EDGE_TYPE_NONE else CaptionStyleCompat.EDGE_TYPE_OUTLINE,
            0xFF000000.toInt(),
            if (bold) Typeface.create(
                Typeface.DEFAULT,
                1
            ) else null,
        )
        sv.setStyle(style)
        // Text size as a fraction of the view height, scaled like bitmap cues below.
        val baseFraction = (textSizePercent / 100f) * 0.0533f
        // Example: textSizePercent 100 and scale 1.125 give 0.0533 × 1.125 ≈ 0.060 of the view
        // height.
        sv.setFractionalTextSize(baseFraction * scale)
        // For example, 10 percent reserves 0.1 of the view height below the cues.
        sv.setBottomPaddingFraction(bottomPaddingPercent / 100f)
        // Alpha applies to the whole view, background box included.
        sv.alpha = alphaPercent / 100f
        // At scale exactly 1f, the original list is passed through. Otherwise a copy is made in
        // which only bitmap cues with a set height are rebuilt, and text cues stay as they are.
        val renderCues = if (scale != 1f) {
            val out = ArrayList<Cue>(cues.cues.size)
            for (c in cues.cues) {
                val bmp = c.bitmap
                val rel = c.bitmapHeight
                out.add(
                    if (bmp != null && rel != Cue.DIMEN_UNSET) {
                        c.buildUpon().setBitmapHeight(rel * scale).build()
                    } else {
                        c
                    }
                )
            }
            out
        } else {
            cues.cues
        }
        sv.setCues(renderCues)
    }
}
