/*
 * Builds the hero area of a details screen from a MetaPreview: a full-bleed background image under
 * a dark scrim, a logo or title fallback, and a content block with episode title, optional badge,
 * a dot-separated metadata row, description, cast and awards. DetailHeroContentBlock calls the
 * metadata, cast and awards composables, and each of those emits nothing when its data is absent.
 * Episode content drops ratings, genre, certification, cast and awards. The only state is the
 * description's laid-out line count, which decides whether the cast line is shown alongside the
 * awards line.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite
import app.selvivia.androidtv.ui.util.abbreviateAwards
import app.selvivia.androidtv.ui.util.hasPrestigiousAward
import coil.compose.SubcomposeAsyncImage

/**
 * Draws the preview's background image filling the box, then a 60% black layer over it so
 * foreground text stays readable; the theme background colour sits behind both.
 */
@Composable
fun DetailHeroBackground(
    preview: MetaPreview?,
    modifier: Modifier,
) {
    // A null preview leaves both values null, so the image gets a null url and a null content
    // description.
    val url = preview?.background
    val name = preview?.name?.decodeHtmlEntities()
    
    Box(
        modifier = modifier.background(MaterialTheme.colorScheme.background)
    ) {
        StremioImage(
            url = url,
            contentDescription = name,
            modifier = Modifier.fillMaxSize(),
        )

        // General scrim
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)))
    }
}

/**
 * Convenience overload that unpacks a possibly null preview, turning a missing name into an empty
 * title, and forwards the size defaults to the overload below.
 */
@Composable
fun DetailHeroLogo(
    preview: MetaPreview?,
    modifier: Modifier = Modifier,
    logoWidth: Dp = 260.dp,
    logoHeight: Dp = 150.dp,
) {
    DetailHeroLogo(
        logo = preview?.logo,
        title = preview?.name ?: "",
        modifier = modifier,
        logoWidth = logoWidth,
        logoHeight = logoHeight,
    )
}

/**
 * Shows the logo image inside a fixed logoWidth by logoHeight box when a non-blank logo url
 * exists, otherwise the decoded title as text; when both are blank nothing is composed.
 */
@Composable
fun DetailHeroLogo(
    logo: String?,
    title: String,
    modifier: Modifier = Modifier,
    logoWidth: Dp,
    logoHeight: Dp,
) {
    val name = title.decodeHtmlEntities()
    
    // A blank url counts as no logo, so whitespace-only values go straight to the text fallback
    // instead of a failed load.
    if (!logo.isNullOrBlank()) {
        Box(
            modifier = modifier.width(logoWidth).height(logoHeight),
            contentAlignment = Alignment.Center,
        ) {
            // ContentScale.Fit keeps the whole logo visible inside the fixed box; if loading
            // fails, the error slot shows the title in the same style as the text branch, but with
            // no line limit.
            SubcomposeAsyncImage(
                model = logo,
                contentDescription = name,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
                error = {
                    Text(
                        text = name,
                        style = MaterialTheme.typography.headlineMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                },
            )
        }
    } else if (name.isNotBlank()) {
        // Without a logo the title is limited to three lines and ellipsized.
        Text(
            text = name,
            modifier = modifier,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.SemiBold,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Stacks episode title, badge, metadata row, description and the cast and awards lines in a column
 * of fixed width maxWidth, with 12dp gaps between sections.
 */
@Composable
fun DetailHeroContentBlock(
    preview: MetaPreview?,
    modifier: Modifier = Modifier,
    badgeText: String? = null,
    descriptionLines: Int,
    showCast: Boolean = true,
    showAwards: Boolean = true,
    maxWidth: Dp = 480.dp,
) {
    val episodeTitle = preview?.episodeTitle?.decodeHtmlEntities()
    val isEpisodeContent = preview?.isEpisodeContent == true
    val description = preview?.description.orEmpty().decodeHtmlEntities()
    
    // Awards appear only when allowed, the item is not an episode, and hasPrestigiousAward accepts
    // the raw awards string; abbreviateAwards then receives the current context together with that
    // string.
    val displayAwards = if (showAwards && !isEpisodeContent) {
        preview?.awards?.takeIf { hasPrestigiousAward(it) }?.let {
            abbreviateAwards(LocalContext.current, it)
        }
    } else null
    
    // Written by the description's onTextLayout; it starts at 0, so the first composition takes
    // the cast branch, and once layout reports the real count the state change recomposes the
    // column and may switch branches.
    var lineCount by remember { mutableIntStateOf(0) }
    
    Column(
        modifier = modifier.width(maxWidth),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each optional header element brings its own trailing spacer, so an absent element leaves
        // no gap behind.
        if (!episodeTitle.isNullOrBlank()) {
            Text(
                text = episodeTitle,
                style = MaterialTheme.typography.titleMedium,
                color = LocalPlayerWhite.current.copy(alpha = 0.85f),
                fontWeight = FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(12.dp))
        }
        
        if (!badgeText.isNullOrBlank()) {
            // The badge is a pill with a translucent black fill and a faint white border sharing
            // the same 4dp corner shape, padded around a single ellipsized line.
            Box(
                modifier = Modifier
                    .background(
                        Color.Black.copy(alpha = 0.3f),
                        RoundedCornerShape(4.dp)
                    )
                    .border(
                        width = 1.dp,
                        color = LocalPlayerWhite.current.copy(alpha = 0.4f),
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 8.dp, vertical = 4.dp)
            ) {
                Text(
                    text = badgeText,
                    style = MaterialTheme.typography.bodySmall,
                    color = LocalPlayerWhite.current.copy(alpha = 0.85f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
        }
        
        // The metadata row receives the column width as its maximum, so it never extends past the
        // description.
        DetailHeroMetaLine(
            preview = preview,
            isEpisodeContent = isEpisodeContent,
            metadataMaxWidth = maxWidth
        )
        
        Spacer(modifier = Modifier.height(12.dp))
        
        if (description.isNotBlank()) {
            // maxLines caps the description at descriptionLines; lineCount then holds the clipped
            // count, so it can equal but not exceed that cap.
            Text(
                text = description,
                style = MaterialTheme.typography.bodyMedium,
                color = LocalPlayerWhite.current.copy(alpha = 0.85f),
                maxLines = descriptionLines,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.widthIn(max = maxWidth),
                onTextLayout = { result -> lineCount = result.lineCount }
            )
        }
        
        Spacer(modifier = Modifier.height(12.dp))
        
        // A description that fills all its lines leaves room only for the awards line.
        if (lineCount >= descriptionLines && displayAwards != null) {
            DetailAwardsLine(displayAwards)
        } else {
            if (showCast) {
                HeroCastLine(preview, isEpisodeContent)
            }
            if (displayAwards != null) {
                Spacer(modifier = Modifier.height(12.dp))
                DetailAwardsLine(displayAwards)
            }
        }
    }
}

/**
 * Builds one row of up to six items in fixed order, runtime, release date, genre, IMDb, Rotten
 * Tomatoes and content rating, each computed to null when it should be hidden.
 */
@Composable
fun DetailHeroMetaLine(
    preview: MetaPreview?,
    isEpisodeContent: Boolean,
    metadataMaxWidth: Dp,
) {
    // Reads as preview == null || (series && !episode): a series page shows no runtime, while an
    // episode of a series keeps its runtime.
    val runtimeValue = if (preview == null || preview.type == "series" && !isEpisodeContent) {
        null
    } else {
        preview.runtime.takeUnless { it.isNullOrBlank() }
    }
    val releaseInfoValue = preview?.releaseInfo
        ?.takeIf { it.isNotBlank() }
        ?.formatReleaseDate()
    // Ratings, genre and certification are hidden for episode content.
    val imdbValue = if (isEpisodeContent) null else {
        preview?.imdbRating?.takeIf { it.isNotBlank() }?.formatImdbRating()
    }
    val rtScoreValue = if (isEpisodeContent) null else {
        // Only the first rating whose source is "tomatoes" counts, and its value must parse as a
        // plain integer: "87" gives 87, while "87%" or "8.7" give null and the score is hidden.
        preview?.ratings
            ?.firstOrNull { it.source == "tomatoes" }
            ?.value
            ?.toIntOrNull()
    }

    val hasTomato = rtScoreValue != null
    // Only the first genre is shown, and "Science Fiction" in any letter case is shortened to
    // "Sci-Fi".
    val genreValue = if (isEpisodeContent) null else {
        preview?.genres?.firstOrNull()
            ?.decodeHtmlEntities()
            ?.let { if (it.equals("Science Fiction", ignoreCase = true)) "Sci-Fi" else it }
    }
    val contentRating = if (isEpisodeContent) null
        else preview?.certification?.takeIf { it.isNotBlank() }

    // When every value is null the Row is not composed at all, so no empty 20dp-high line is left
    // behind.
    if (runtimeValue != null || releaseInfoValue != null ||
        imdbValue != null || genreValue != null || hasTomato || contentRating != null
    ) {
        Row(
            modifier = Modifier.widthIn(max = metadataMaxWidth).heightIn(min = 20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Each item sets this flag after drawing, and later items put a MetaDot in front when
            // it is set, so dots appear only between shown items and never first.
            var anyMetaShown = false

            if (runtimeValue != null) {
                Text(
                    text = runtimeValue,
                    color = LocalPlayerWhite.current.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                anyMetaShown = true
            }
            if (releaseInfoValue != null) {
                if (anyMetaShown) MetaDot()
                Text(
                    text = releaseInfoValue,
                    color = LocalPlayerWhite.current.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                anyMetaShown = true
            }
            if (genreValue != null) {
                if (anyMetaShown) MetaDot()
                Text(
                    text = genreValue,
                    color = LocalPlayerWhite.current.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold,
                )
                anyMetaShown = true
            }
            if (imdbValue != null) {
                if (anyMetaShown) MetaDot()
                // The IMDb badge is a yellow label with black text followed by the formatted
                // rating in a padded box.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .clip(MaterialTheme.shapes.extraSmall)
                            .background(Color(0xFFF5C518))
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                    ) {
                        Text(
                            text = "IMDb",
                            style = MaterialTheme.typography.labelMedium,
                            color = Color.Black,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Box(
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.0f), RoundedCornerShape(4.dp))
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                    ) {
                        Text(
                            text = imdbValue,
                            style = MaterialTheme.typography.labelMedium,
                            color = LocalPlayerWhite.current,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
                anyMetaShown = true
            }
            if (rtScoreValue != null) {
                if (anyMetaShown) MetaDot()
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Scores of 60 and above use the fresh icon and "Fresh" description, lower
                    // ones the rotten icon: 60 is fresh, 59 is rotten.
                    Image(
                        painter = painterResource(if (rtScoreValue >= 60) R.drawable.rt_fresh else R.drawable.rt_rotten),
                        contentDescription = if (rtScoreValue >= 60) "Fresh" else "Rotten",
                        modifier = Modifier.size(16.dp),
                    )
                    Box(
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.0f), RoundedCornerShape(4.dp))
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                    ) {
                        Text(
                            text = "$rtScoreValue%",
                            style = MaterialTheme.typography.labelMedium,
                            color = LocalPlayerWhite.current,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
                anyMetaShown = true
            }
            // As the last item it does not need to set anyMetaShown.
            if (contentRating != null) {
                if (anyMetaShown) MetaDot()
                Box(
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = 0.0f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                ) {
                    Text(
                        text = contentRating,
                        style = MaterialTheme.typography.labelMedium,
                        color = LocalPlayerWhite.current,
                    )
                }
            }
        }
    }
}

/**
 * Shows the cast names joined with ", " on one dimmed, ellipsized line; the Elvis return exits
 * early for episode content or a null or empty cast list, composing nothing.
 */
@Composable
fun HeroCastLine(preview: MetaPreview?, isEpisodeContent: Boolean) {
    val castLine = (if (isEpisodeContent) null else {
        preview?.cast
            ?.takeIf { it.isNotEmpty() }
            ?.joinToString(", ")
            ?.decodeHtmlEntities()
    }) ?: return

    Text(
        text = castLine,
        style = MaterialTheme.typography.bodySmall,
        color = LocalPlayerWhite.current.copy(alpha = 0.6f),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/**
 * Middle-dot separator with 8dp padding on each side, dimmer than the text beside it.
 */
@Composable
fun MetaDot() {
    Text(
        text = "·",
        modifier = Modifier.padding(horizontal = 8.dp),
        color = LocalPlayerWhite.current.copy(alpha = 0.5f),
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * An awards label on one ellipsized line led by a 16dp laurel icon; the icon has no content
 * description because the text that follows carries the meaning.
 */
@Composable
fun DetailAwardsLine(text: String) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // SrcIn tinting replaces the drawable's colours with AwardsGreen while keeping its shape,
        // so icon and text match.
        Image(
            painter = painterResource(R.drawable.ic_laurel),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(AwardsGreen, BlendMode.SrcIn),
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = AwardsGreen,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Shared by the laurel tint and the awards text in DetailAwardsLine.
 */
val AwardsGreen = Color(0xFF66BB6A)
