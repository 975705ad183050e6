/*
 * Builds the hero area at the top of list screens from a MetaPreview: a faded backdrop image, plus
 * a text block with logo or title, episode title, a metadata row, description, and either awards
 * or cast. ListHeroContentBlock drives the text side and calls ListHeroMetaLine for the row of
 * runtime, year, genre, ratings and content rating. That row uses ImdbBadge and TomatoMeter, while
 * HeroAwardsLine fills the awards slot. All entry points accept a null preview and drop or blank
 * the missing pieces. The episode flag is computed once in the content block and passed on to the
 * meta line and the cast line.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.util.abbreviateAwards
import app.selvivia.androidtv.ui.util.hasPrestigiousAward

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent


/**
 * Backdrop for list-screen heroes: the background image pinned to the top end,
 * faded towards the start edge and towards the bottom.
 */
@Composable
fun ListHeroBackground(preview: MetaPreview?, modifier: Modifier) {
    // The outer box paints the theme background over the whole modifier area, so anything outside
    // the 606 by 340 dp image block shows that solid color.
    Box(modifier = modifier.background(MaterialTheme.colorScheme.background)) {
        // The image block has a fixed size and sits at TopEnd, so the backdrop fills only the
        // upper end corner, and both gradients below are drawn inside this block rather than
        // across the whole hero.
        Box(
            modifier = Modifier
                .width(606.dp)
                .height(340.dp)
                .align(Alignment.TopEnd),
        ) {
            // Drawn first so the two gradient boxes stack on top of it; with a null preview both
            // the image source and its description are null.
            StremioImage(
                preview?.background,
                preview?.name?.decodeHtmlEntities(),
                Modifier.fillMaxSize(),
            )
            // The horizontal fade always darkens the start edge, so it is mirrored in RTL.
            val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
            // The three stops spread evenly across the width: opaque black at one edge, half black
            // in the middle, clear at the other. Reversing the list in RTL puts the opaque end on
            // the right, which is the start edge there.
            val horizontalColors = listOf(
                Color.Black,
                Color.Black.copy(alpha = 0.5f),
                Color.Transparent,
            )
            // Covers the whole image block, so the horizontal fade runs across its full 606 dp
            // width.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.horizontalGradient(
                            if (isRtl) horizontalColors.reversed() else horizontalColors
                        )
                    ),
            )
            // Only the bottom 180 dp of the 340 dp block gets the vertical fade, from clear at its
            // top to opaque black at the image's bottom edge; the upper 160 dp keep only the
            // horizontal fade.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.5f),
                                Color.Black,
                            )
                        )
                    ),
            )
        }
    }
}

/**
 * Stacks the text side top to bottom: logo or title, optional episode title, meta line, optional
 * description and, when showAwards is true, an awards or cast line. With a null meta the title is
 * empty, the description is hidden and the meta line draws nothing.
 */
@Composable
fun ListHeroContentBlock(
    meta: MetaPreview?,
    modifier: Modifier,
    showAwards: Boolean = true,
) {
    // A null name becomes an empty string before decoding, so title is never null and can go
    // straight to Text and to the logo's content description.
    val title = (meta?.name ?: "").decodeHtmlEntities()
    val episodeTitle = if (meta != null) meta.episodeTitle?.decodeHtmlEntities() else null
    val isEpisode = meta?.isEpisodeContent == true

    // The same null-to-empty handling as the title; the isNotBlank check below then hides the
    // paragraph when it is empty or whitespace.
    val description = (meta?.description ?: "").decodeHtmlEntities()

    Column(
        modifier = modifier.padding(start = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val logo = meta?.logo
        // A blank or whitespace logo string counts as missing, so the headline title is shown
        // instead of an empty image box.
        if (!logo.isNullOrBlank()) {
            // The logo is fitted into a fixed 250 by 90 dp box, so the block keeps the same height
            // whether the image is loading, loaded or failed.
            Box(
                modifier = Modifier
                    .width(250.dp)
                    .height(90.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Only the Error state swaps in text; the loading and success states both go
                // through SubcomposeAsyncImageContent.
                SubcomposeAsyncImage(
                    model = meta?.logo,
                    contentDescription = title,
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Fall back to the plain title when the logo can't be loaded.
                    if (painter.state is AsyncImagePainter.State.Error) {
                        // This fallback uses the default text style with no line limit, unlike the
                        // headline title in the no-logo branch.
                        Text(
                            text = title,
                            color = Color.White,
                        )
                    } else {
                        SubcomposeAsyncImageContent()
                    }
                }
            }
        } else {
            // Long titles wrap to at most three lines and are then cut with an ellipsis.
            Text(
                text = title,
                style = MaterialTheme.typography.headlineMedium,
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The 12 dp spacer is inside this branch, so no gap is left when the episode title is
        // missing or blank.
        if (!episodeTitle.isNullOrBlank()) {
            Spacer(Modifier.height(12.dp))
            Text(
                text = episodeTitle,
                style = MaterialTheme.typography.titleMedium,
                color = Color.White.copy(alpha = 0.85f),
                fontWeight = FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // These two spacers are unconditional, so a 24 dp gap remains even when ListHeroMetaLine
        // draws nothing.
        Spacer(Modifier.height(12.dp))
        ListHeroMetaLine(meta, isEpisode)
        Spacer(Modifier.height(12.dp))
        if (description.isNotBlank()) {
            // Capped at 450 dp wide and three lines, so long synopses end in an ellipsis.
            Text(
                text = description,
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White.copy(alpha = 0.85f),
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = 450.dp),
            )
        }
        // Prestigious awards take the slot; otherwise the cast is shown.
        if (showAwards) {
            Spacer(Modifier.height(12.dp))
            // The result is null for null awards, for episode content, or for awards without a
            // prestigious award, and null routes to the cast line. For example, a movie whose
            // awards pass hasPrestigiousAward gets the abbreviated text, while the same string on
            // an episode falls back to cast.
            val abbreviated = meta?.awards?.let { raw ->
                if (isEpisode) {
                    null
                } else if (hasPrestigiousAward(raw)) {
                    abbreviateAwards(LocalContext.current, raw)
                } else {
                    null
                }
            }
            if (abbreviated != null) {
                HeroAwardsLine(awards = abbreviated)
            } else {
                HeroCastLine(meta, isEpisode)
            }
        }
    }
}

/**
 * Builds one row of short facts in a fixed order: runtime, year, genre, IMDb badge, tomato meter,
 * content rating. Each value is null when missing or blank and is then left out. When all six are
 * null the function returns before composing the row, so it takes no space.
 */
@Composable
fun ListHeroMetaLine(
    meta: MetaPreview?,
    isEpisode: Boolean,
) {
    // Runtime is dropped for type "series" even when present; any other type, including a null
    // type, uses the runtime string as given if it is not blank.
    val runtimeText = if (meta?.type == "series") {
        null
    } else {
        meta?.runtime?.takeIf { it.isNotBlank() }
    }
    // The blank check runs first, so formatReleaseDate only receives non-blank strings.
    val year = meta?.releaseInfo?.takeIf { it.isNotBlank() }?.formatReleaseDate()
    // Episode mode: skip the IMDb badge, RT tomato, and main-genre label.
    val imdb = if (isEpisode) null else meta?.imdbRating?.takeIf { it.isNotBlank() }?.formatImdbRating()
    // The score comes from the first rating whose source is exactly "tomatoes". A value such as
    // "87" becomes 87, while "87%" fails toIntOrNull and hides the meter.
    val rtScore = if (isEpisode) {
        null
    } else {
        meta?.ratings
            ?.firstOrNull { it.source == "tomatoes" }
            ?.value
            ?.toIntOrNull()
    }
    // Only the first genre is shown. "Science Fiction" in any letter case becomes "Sci-Fi", and
    // other names pass through after decoding.
    val mainGenre = if (isEpisode) {
        null
    } else {
        meta?.genres?.firstOrNull()?.decodeHtmlEntities()?.let { g ->
            if (g.equals("Science Fiction", ignoreCase = true)) "Sci-Fi" else g
        }
    }
    // Content rating. Episode mode skips it along with the other badges.
    val contentRating = if (isEpisode) {
        null
    } else {
        meta?.certification?.takeIf { it.isNotBlank() }
    }

    // All six checks must pass to skip the row; any single value is enough to compose it.
    if (
        runtimeText == null &&
        year == null &&
        imdb == null &&
        mainGenre == null &&
        rtScore == null &&
        contentRating == null
    ) return

    // The row is capped at 420 dp wide and kept at least 20 dp tall.
    Row(
        modifier = Modifier
            .widthIn(
                max = 420.dp
            )
            .heightIn(
                min = 20.dp
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // hasAny records whether an earlier item was drawn, so MetaDot appears only between items
        // and never before the first. For example, with only a year and an IMDb rating the row
        // reads year, dot, badge.
        var hasAny = false
        // Runtime.
        if (runtimeText != null) {
            Text(
                text = runtimeText,
                style = MaterialTheme.typography.bodySmall,
                color = Color.White.copy(alpha = 0.85f),
            )
            hasAny = true
        }
        // Year.
        if (year != null) {
            if (hasAny) MetaDot()
            Text(
                text = year,
                style = MaterialTheme.typography.bodySmall,
                color = Color.White.copy(alpha = 0.85f),
            )
            hasAny = true
        }
        // Genre.
        if (mainGenre != null) {
            if (hasAny) MetaDot()
            Text(
                text = mainGenre,
                style = MaterialTheme.typography.bodySmall,
                color = Color.White.copy(alpha = 0.85f),
            )
            hasAny = true
        }
        // IMDb.
        if (imdb != null) {
            if (hasAny) MetaDot()
            ImdbBadge(rating = imdb)
            hasAny = true
        }
        // Rotten Tomatoes.
        if (rtScore != null) {
            if (hasAny) MetaDot()
            TomatoMeter(score = rtScore)
            hasAny = true
        }
        // Content rating chip: small white text on a dark rounded background.
        if (contentRating != null) {
            if (hasAny) MetaDot()
            // The content rating is always last, so it needs no hasAny update.
            Box(
                modifier = Modifier
                    .background(
                        Color.Black.copy(alpha = 0.6f),
                        RoundedCornerShape(4.dp),
                    )
                    .padding(
                        horizontal = 5.dp,
                        vertical = 1.dp,
                    ),
            ) {
                Text(
                    text = contentRating,
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White,
                )
            }
        }
    }
}

/**
 * Laurel icon followed by the abbreviated awards text, both tinted with [AwardsGreen].
 */
@Composable
fun HeroAwardsLine(awards: String, modifier: Modifier = Modifier) {
    // The laurel has a null content description; the text stays on one line and ends in an
    // ellipsis when too long.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = modifier,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_laurel),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(AwardsGreen),
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = awards,
            style = MaterialTheme.typography.bodySmall,
            color = AwardsGreen,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Compact IMDb badge: a yellow "IMDb" label followed by the rating.
 */
@Composable
fun ImdbBadge(rating: String) {
    // The label box is clipped to the theme's extraSmall shape before the yellow fill, so the fill
    // takes the rounded corners; label and rating sit 6 dp apart.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(
            modifier = Modifier
                .clip(MaterialTheme.shapes.extraSmall)
                .background(Color(0xFFF5C518))
                .padding(horizontal = 5.dp, vertical = 1.dp),
        ) {
            Text(
                text = "IMDb",
                style = MaterialTheme.typography.labelSmall,
                color = Color.Black,
                fontWeight = FontWeight.Bold,
            )
        }
        Text(
            text = rating,
            style = MaterialTheme.typography.bodySmall,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Rotten Tomatoes meter for the metadata line: the fresh icon at 60% and
 * above, the rotten icon below.
 */
@Composable
fun TomatoMeter(score: Int) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // A score of 60 shows the fresh icon and 59 the rotten one; the number is printed as given
        // with a percent sign, with no range check.
        val isFresh = score >= 60
        Image(
            painter = painterResource(
                id = if (isFresh) R.drawable.rt_fresh else R.drawable.rt_rotten,
            ),
            contentDescription = if (isFresh) "Fresh" else "Rotten",
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = "$score%",
            style = MaterialTheme.typography.bodySmall,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
