/*
 * Draws the inside of one episode row: a horizontal row holding a thumbnail box, a 16dp spacer and
 * a text column that takes the remaining width. Each layout node is emitted the same way. The code
 * computes its measure policy, key hash, composition locals and materialized modifier, then starts
 * a reusable node, sets those four values, emits its children and ends the node with end(true).
 * Each optional part sits in a replace group with its own key, and its absent branch opens an
 * empty group, so the group structure stays alike whichever branch runs.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.activity.compose.BackHandlerKt
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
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
import androidx.compose.ui.unit.IntSize
import androidx.tv.material3.IconKt
import androidx.tv.material3.TextKt
import androidx.tv.material3.Typography
import androidx.tv.material3.TypographyKt
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.components.BlurTransformation
import app.selvivia.androidtv.ui.components.QrCodeKt
import app.selvivia.androidtv.ui.components.StremioImageKt
import app.selvivia.androidtv.ui.theme.GlassTokens
import kotlin.Function3

class EpisodesTakeoverContentLambda16(
    val isFuture: Boolean,
    val video: Video,
    val hasBlur: Boolean,
    val imageDescription: String,
    val progress: Float,
    val showWatchedIcon: Boolean,
    val titleText: String,
    val subtitleText: String,
    val overviewText: String,
    val genre1: String?,
    val genre2: String?,
    val rating: String?,
) : Function3<Boolean, GapComposer, Int, Unit> {
  public override fun invoke(flag: Boolean, composer: GapComposer, changed: Int) {
    // The body runs only when the composer reports that work is needed. The check uses bit 0 of
    // changed and whether bits 0x11 differ from 16. Otherwise the whole group is skipped at the
    // else branch below.
    if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
      val white = Color.White
      val dimText = TakeoverCommonKt.DimText
      val fillMaxSize = SizeKt.FillWholeMaxSize
      val inset = EpisodesTakeoverContentKt.THUMB_INSET
      // Padding order is start, top, end, bottom. THUMB_INSET goes on the start, top and bottom
      // edges, and GlassTokens.RowHorizontalPadding goes on the end edge.
      val rowModifier =
          OffsetKt.padding_qDBjuR0(fillMaxSize, inset, inset, GlassTokens.RowHorizontalPadding, inset)
      val centerVertically = Alignment.CenterVertically
      val start = Arrangement.Start
      val rowPolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
      val rowKeyHash = composer.compositeKeyHashCode.hashCode()
      val rowLocals = composer.currentCompositionLocalScope()
      val rowMaterialized = AbsoluteAlignment.materializeModifier(composer, rowModifier)
      val constructor = ComposeUiNode.Companion.Constructor
      // A new node is created only while the composer is inserting. On later passes the existing
      // node is reused, and the setters below update it.
      composer.startReusableNode()
      if (composer.inserting) {
        composer.createNode(constructor)
      } else {
        composer.useNode()
      }
      val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
      Stack.set_impl(composer, rowPolicy, setMeasurePolicy)
      val setLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
      Stack.set_impl(composer, rowLocals, setLocals)
      val setKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
      Stack.set_impl(composer, rowKeyHash, setKeyHash)
      val deactivatedAssertion = ComposeUiNode.Companion.ApplyOnDeactivatedNodeAssertion
      // The deactivated-node check runs between setting the key hash and setting the modifier, the
      // same order used for every node in this method.
      Stack.reconcile_impl(composer, deactivatedAssertion)
      val setModifier = ComposeUiNode.Companion.SetModifier
      Stack.set_impl(composer, rowMaterialized, setModifier)

      // Thumbnail box with the episode badge and watch progress
      val thumbCorner = GlassTokens.RowRadius - inset
      val thumbWidth = EpisodesTakeoverContentKt.THUMB_WIDTH
      val thumbHeight = EpisodesTakeoverContentKt.THUMB_HEIGHT
      val companion = Modifier.Companion
      val thumbSize = SizeKt.size_VpY3zN4(companion, thumbWidth, thumbHeight)
      val zeroDp = 0f
      val thumbClip =
          ClipKt.clip(
              thumbSize,
              RoundedCornerShapeKt.RoundedCornerShape_a9UjIt4(thumbCorner, zeroDp, zeroDp, thumbCorner),
          )
      val thumbPlaceholder = TakeoverCommonKt.ThumbPlaceholder
      val rectangle = ColorKt.RectangleShape
      // The placeholder colour is painted under the clipped area, beneath both the future-episode
      // placeholder and the thumbnail image.
      val thumbModifier = ImageKt.background_bw27NRU(thumbClip, thumbPlaceholder, rectangle)
      val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
      val boxKeyHash = composer.compositeKeyHashCode.hashCode()
      val boxLocals = composer.currentCompositionLocalScope()
      val boxMaterialized = AbsoluteAlignment.materializeModifier(composer, thumbModifier)
      composer.startReusableNode()
      if (composer.inserting) {
        composer.createNode(constructor)
      } else {
        composer.useNode()
      }
      Stack.set_impl(composer, boxPolicy, setMeasurePolicy)
      Stack.set_impl(composer, boxLocals, setLocals)
      Stack.set_impl(composer, boxKeyHash, setKeyHash)
      Stack.reconcile_impl(composer, deactivatedAssertion)
      Stack.set_impl(composer, boxMaterialized, setModifier)
      // Episodes flagged as future show FutureEpisodePlaceholder and never request
      // video.thumbnail.
      if (isFuture) {
        composer.startReplaceGroup(1431865147)
        QrCodeKt.FutureEpisodePlaceholder(6, composer)
        composer.end(false)
      } else {
        composer.startReplaceGroup(1431968718)
        val thumbnail = video.thumbnail
        val thumbRequest = EpisodesTakeoverContentKt.THUMB_REQUEST
        // The blur transformation is added only when hasBlur is true. Otherwise an empty list is
        // passed, so the image is drawn unfiltered.
        val transformations =
            if (hasBlur) listOf<BlurTransformation>(BlurTransformation()) else emptyList()
        // The image fills the thumbnail box and is requested at the THUMB_REQUEST size.
        // imageDescription is passed as its content description.
        StremioImageKt.StremioImage_4MLR_XI(
            thumbnail,
            null,
            fillMaxSize,
            null,
            IntSize(thumbRequest),
            null,
            null,
            transformations,
            imageDescription,
            null,
            null,
            composer,
            25008,
            0,
            3304,
        )
        composer.end(false)
      }

      val topEnd = Alignment.TopEnd
      // The badge sits at the box's top-end corner with an 8dp margin. Padding is applied before
      // the clip and background, so the margin stays outside the dark backing. The inner 6dp by
      // 2dp padding is applied after the background.
      val badgeAligned =
          OffsetKt.padding_3ABfNKs(BoxScopeInstance.INSTANCE.align(companion, topEnd), 8f)
      val fourDp = 4f
      val badgeBackground =
          ImageKt.background_bw27NRU(
              ClipKt.clip(badgeAligned, RoundedCornerShapeKt.RoundedCornerShape_0680j_4(fourDp)),
              Color.`copy_wmQWz5c$default`(0.7f, Color.Black),
              rectangle,
          )
      val twoDp = 2f
      val badgeModifier = OffsetKt.padding_VpY3zN4(badgeBackground, 6f, twoDp)
      val badgePolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
      val badgeKeyHash = composer.compositeKeyHashCode.hashCode()
      val badgeLocals = composer.currentCompositionLocalScope()
      val badgeMaterialized = AbsoluteAlignment.materializeModifier(composer, badgeModifier)
      composer.startReusableNode()
      if (composer.inserting) {
        composer.createNode(constructor)
      } else {
        composer.useNode()
      }
      Stack.set_impl(composer, badgePolicy, setMeasurePolicy)
      Stack.set_impl(composer, badgeLocals, setLocals)
      Stack.set_impl(composer, badgeKeyHash, setKeyHash)
      Stack.reconcile_impl(composer, deactivatedAssertion)
      Stack.set_impl(composer, badgeMaterialized, setModifier)
      // When showWatchedIcon is true, a white 10dp icon and a 4dp gap come before the badge text.
      // When it is false, only an empty replace group is opened.
      if (showWatchedIcon) {
        composer.startReplaceGroup(-695769717)
        IconKt.Icon_ww6aTOc(
            BackHandlerKt.getVisibility(),
            null,
            SizeKt.size_3ABfNKs(companion, 10f),
            white,
            composer,
            3504,
            0,
        )
        OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, fourDp))
        composer.end(false)
      } else {
        composer.startReplaceGroup(-695410303)
        composer.end(false)
      }
      val localTypography = TypographyKt.LocalTypography
      val labelSmall = (composer.consume(localTypography) as Typography).labelSmall
      val semiBold = FontWeight.SemiBold
      // titleText is drawn inside the badge in the labelSmall style, semibold and white.
      TextKt.Text__4IGK_g(
          titleText, null, white, 0L, semiBold, null, 0L, null, 0L, 0, false, 0, 0, null,
          labelSmall, composer, 196992, 0, 65498,
      )
      // Closes the badge row. The progress bar that follows is therefore a child of the thumbnail
      // box, not of the badge.
      composer.end(true)
      // The bar appears only for positive progress. A value of zero or below leaves an empty group
      // and no bar.
      if (progress > 0f) {
        composer.startReplaceGroup(1433656544)
        QrCodeKt.WatchProgressBar_UuyPYSY(progress, 0f, 0f, composer, 6, 6)
        composer.end(false)
      } else {
        composer.startReplaceGroup(1433776669)
        composer.end(false)
      }
      // Closes the thumbnail box, returning to the outer row for the spacer and the text column.
      composer.end(true)

      // Text column: title, metadata row with rating, overview
      OffsetKt.Spacer(composer, SizeKt.width_3ABfNKs(companion, 16f))
      // Weight 1 gives the column all the row width left after the thumbnail and the spacer.
      val columnModifier = RowScope.`weight$default`(1.0f)
      val columnPolicy =
          ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
      val columnKeyHash = composer.compositeKeyHashCode.hashCode()
      val columnLocals = composer.currentCompositionLocalScope()
      val columnMaterialized = AbsoluteAlignment.materializeModifier(composer, columnModifier)
      composer.startReusableNode()
      if (composer.inserting) {
        composer.createNode(constructor)
      } else {
        composer.useNode()
      }
      Stack.set_impl(composer, columnPolicy, setMeasurePolicy)
      Stack.set_impl(composer, columnLocals, setLocals)
      Stack.set_impl(composer, columnKeyHash, setKeyHash)
      Stack.reconcile_impl(composer, deactivatedAssertion)
      Stack.set_impl(composer, columnMaterialized, setModifier)
      val bodyMedium = (composer.consume(localTypography) as Typography).bodyMedium
      // subtitleText heads the column in the bodyMedium style, white and semibold.
      TextKt.Text__4IGK_g(
          subtitleText, null, white, 0L, semiBold, null, 0L, null, 0L, 2, false, 1, 0, null,
          bodyMedium, composer, 196992, 3120, 55258,
      )
      OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, twoDp))
      val metaModifier = SizeKt.fillMaxWidth(companion, 1.0f)
      val metaPolicy = RowKt.rowMeasurePolicy(start, centerVertically, composer, 48)
      val metaKeyHash = composer.compositeKeyHashCode.hashCode()
      val metaLocals = composer.currentCompositionLocalScope()
      val metaMaterialized = AbsoluteAlignment.materializeModifier(composer, metaModifier)
      composer.startReusableNode()
      if (composer.inserting) {
        composer.createNode(constructor)
      } else {
        composer.useNode()
      }
      Stack.set_impl(composer, metaPolicy, setMeasurePolicy)
      Stack.set_impl(composer, metaLocals, setLocals)
      Stack.set_impl(composer, metaKeyHash, setKeyHash)
      Stack.reconcile_impl(composer, deactivatedAssertion)
      Stack.set_impl(composer, metaMaterialized, setModifier)
      // Non-null genres are joined with " · ". For example, "Drama" and "Crime" give "Drama ·
      // Crime", "Drama" and null give "Drama", and two nulls give an empty text.
      val metaText = arrayOf(genre1, genre2).filterNotNull().joinToString(" · ")
      val labelMedium = (composer.consume(localTypography) as Typography).labelMedium
      // The genre text takes weight 1 in the metadata row, which pushes any star rating to the
      // row's end.
      TextKt.Text__4IGK_g(
          metaText, RowScope.`weight$default`(1.0f), dimText, 0L, null, null, 0L, null, 0L, 2,
          false, 1, 0, null, labelMedium, composer, 384, 3120, 55288,
      )
      val ratingText = rating
      // The rating is shown only when rating is non-null. A null rating opens an empty group
      // instead.
      if (ratingText != null) {
        composer.startReplaceGroup(537258794)
        EpisodesTakeoverContentKt.StarRating_RPmYEkk(ratingText, white, composer, 48)
        composer.end(false)
      } else {
        composer.startReplaceGroup(537357777)
        composer.end(false)
      }
      // Closes the metadata row. A 4dp spacer and the overview then follow inside the column.
      composer.end(true)
      OffsetKt.Spacer(composer, SizeKt.height_3ABfNKs(companion, fourDp))
      val bodySmall = (composer.consume(localTypography) as Typography).bodySmall
      // overviewText is drawn in the dim text colour with the bodySmall style.
      TextKt.Text__4IGK_g(
          overviewText, null, dimText, 0L, null, null, 0L, null, 0L, 2, false, 3, 0, null,
          bodySmall, composer, 384, 3120, 55290,
      )
      // The first end closes the text column and the second closes the outer row, matching the two
      // nodes still open.
      composer.end(true)
      composer.end(true)
    } else {
      // Leaves everything drawn earlier in place when the composer reports no work.
      composer.skipToGroupEnd()
    }
  }
}
