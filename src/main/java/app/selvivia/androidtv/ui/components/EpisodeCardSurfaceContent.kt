/*
 * Draws the inside of an episode card as a full-size box. The box holds a placeholder for future
 * episodes or the thumbnail otherwise, a rounded dark badge in the top-end corner, and a progress
 * bar when progress is above zero. The badge is a row with an optional watched icon followed by
 * the formatted episode code. Each layout node is opened with startReusableNode, given its measure
 * policy, locals, key hash and modifier, and closed with end(true). Each conditional piece sits in
 * its own replace group, so its two branches keep separate slots.
 */
package app.selvivia.androidtv.ui.components

import androidx.activity.compose.BackHandlerKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.IconKt
import androidx.tv.material3.TextKt
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt
import app.selvivia.androidtv.domain.stremio.Video
import coil.decode.DecodeUtils

/** Surface content of an episode card: artwork or placeholder, episode badge and watch progress. */
class EpisodeCardSurfaceContent(
    val isFuture: Boolean,
    val video: Video,
    val blurThumbnail: Boolean,
    val isWatched: Boolean,
    val contentDescription: String?,
    val watchProgress: Float,
) : Function3<BoxScope, GapComposer, Int, Unit> {
    override fun invoke(scope: BoxScope, composer: GapComposer, changed: Int) {
        // Bit 4 marks the parameters as unchanged, and the test is true unless that bit is set
        // while bit 0 is clear. For example, changed 16 gives false, while 17 or 0 gives true.
        val parametersChanged = (changed and 0x11) != 16
        val forceFlag = changed and 1
        // When shouldExecute is false, the else branch skips to the group end and the previous
        // output stays in place.
        if (composer.shouldExecute(forceFlag, parametersChanged)) {
            val fillModifier = SizeKt.FillWholeMaxSize
            // Children stack from the top-start corner, and false leaves them free of the box's
            // minimum constraints.
            val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
            val boxKeyHash = composer.compositeKeyHashCode.hashCode()
            val boxLocals = composer.currentCompositionLocalScope()
            val boxModifier = AbsoluteAlignment.materializeModifier(composer, fillModifier)
            val nodeConstructor = ComposeUiNode.Constructor
            composer.startReusableNode()
            // A node is created only while inserting; on recomposition the existing node is
            // reused, and the setters below update it in place.
            if (composer.inserting) {
                composer.createNode(nodeConstructor)
            } else {
                composer.useNode()
            }
            val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
            Stack.set_impl(composer, boxPolicy, setMeasurePolicy)
            val setLocals = ComposeUiNode.SetResolvedCompositionLocals
            Stack.set_impl(composer, boxLocals, setLocals)
            val setKeyHash = ComposeUiNode.SetCompositeKeyHash
            Stack.set_impl(composer, boxKeyHash, setKeyHash)
            val deactivatedNodeCheck = ComposeUiNode.ApplyOnDeactivatedNodeAssertion
            Stack.reconcile_impl(composer, deactivatedNodeCheck)
            val setModifier = ComposeUiNode.SetModifier
            Stack.set_impl(composer, boxModifier, setModifier)
            // Future episodes never load artwork; they show the placeholder instead.
            if (isFuture) {
                composer.startReplaceGroup(2115573517)
                QrCodeKt.FutureEpisodePlaceholder(6, composer)
                composer.end(false)
            } else {
                composer.startReplaceGroup(2115667292)
                // The thumbnail is blurred only when blurring is requested and the episode is
                // unwatched. For example, blurThumbnail true and isWatched false passes one
                // BlurTransformation, while a watched episode gets an empty list and a sharp
                // image.
                StremioImageKt.StremioImage_4MLR_XI(
                    video.thumbnail, video.title, fillModifier, null, null, null, null,
                    if (blurThumbnail && !isWatched) listOf(BlurTransformation()) else emptyList(), contentDescription,
                    null, null, composer, 384, 0, 3320
                )
                composer.end(false)
            }
            val alignedModifier = with(BoxScopeInstance) { Modifier.align(Alignment.TopEnd) }
            // The badge modifier chain runs align top end, 8 dp outer padding, clip to a 4 dp
            // rounded shape, 70% black fill, then 6 dp by 2 dp inner padding. Clipping comes
            // before the background so the fill gets the rounded corners.
            val paddedModifier = OffsetKt.padding_3ABfNKs(alignedModifier, 8f)
            val smallSpacing = 4f
            val badgeModifier = OffsetKt.padding_VpY3zN4(
                ImageKt.background_bw27NRU(
                    ClipKt.clip(paddedModifier, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(smallSpacing)),
                    Color.`copy_wmQWz5c$default`(0.7f, Color.Black),
                    ColorKt.RectangleShape
                ),
                6f, 2f
            )
            // The row places the icon and text from the start and centres them vertically.
            val rowPolicy = RowKt.rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
            val rowKeyHash = composer.compositeKeyHashCode.hashCode()
            val rowLocals = composer.currentCompositionLocalScope()
            val rowModifier = AbsoluteAlignment.materializeModifier(composer, badgeModifier)
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(nodeConstructor)
            } else {
                composer.useNode()
            }
            Stack.set_impl(composer, rowPolicy, setMeasurePolicy)
            Stack.set_impl(composer, rowLocals, setLocals)
            Stack.set_impl(composer, rowKeyHash, setKeyHash)
            Stack.reconcile_impl(composer, deactivatedNodeCheck)
            Stack.set_impl(composer, rowModifier, setModifier)
            // Watched episodes get a 10 dp icon and a 4 dp gap before the code. The empty group in
            // the else branch still marks the unwatched case as its own group.
            if (isWatched) {
                composer.startReplaceGroup(-1538852395)
                IconKt.Icon_ww6aTOc(
                    BackHandlerKt.getVisibility(), null, SizeKt.size_3ABfNKs(Modifier, 10f),
                    Color.White, composer, 3504, 0
                )
                OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(Modifier, smallSpacing))
                composer.end(false)
            } else {
                composer.startReplaceGroup(-1538523733)
                composer.end(false)
            }
            // Season, episode and season-relative episode number are formatted with a middle dot
            // as separator.
            val episodeCode = DecodeUtils.formatEpisodeCode(
                video.season, video.episode, video.seasonRelativeEpisode, false, "\u00b7"
            )
            // Falls back to EP when the formatter returns an empty or whitespace-only string, so
            // the badge never renders without text.
            val badgeText = if (episodeCode.isBlank()) "EP" else episodeCode
            // labelSmall is read from the theme's typography and then drawn white and SemiBold.
            val labelSmall = (composer.consume(TypographyKt.LocalTypography) as Typography).labelSmall
            val weight = FontWeight.SemiBold
            TextKt.Text__4IGK_g(
                badgeText, null, Color.White, 0L, weight, null, 0L, null, 0L, 0, false, 0, 0, null, labelSmall,
                composer, 196992, 0, 65498
            )
            // Closes the badge row while the box stays open, so the progress bar below becomes
            // another child of the box drawn over the image.
            composer.end(true)
            val progress = watchProgress
            // A progress of zero or less draws no bar; for example, 0.25 draws one.
            if (progress > 0f) {
                composer.startReplaceGroup(2117332674)
                QrCodeKt.WatchProgressBar_UuyPYSY(progress, 0f, 0f, composer, 6, 6)
                composer.end(false)
            } else {
                composer.startReplaceGroup(2117398983)
                composer.end(false)
            }
            // Closes the outer box node opened at the start of the body.
            composer.end(true)
        } else {
            composer.skipToGroupEnd()
        }
    }
}
