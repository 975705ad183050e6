/*
 * PosterCard draws a focusable, D-pad-driven poster tile for a MetaPreview, and PosterCardBody
 * fills that tile with the artwork and its status overlays. Focus events update a local isFocused
 * flag, which drives the optional scale animation. Combined with the row and column glide locals,
 * the same flag yields a highlighted flag that controls the border, hides the caption and is
 * passed to the body as its isFocused. The card's width comes from PosterCardSizing and the
 * profile's poster size, and its height from an aspect ratio. The body reads library items,
 * watchlists and profile settings from composition locals to decide which badges, progress bar,
 * release banner and ratings bar appear.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.domain.model.WatchStatus
import app.selvivia.androidtv.domain.model.isReadOnly
import app.selvivia.androidtv.domain.model.isUserLibraryItem
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.LocalWatchlists
import app.selvivia.androidtv.ui.focus.LocalColumnGlideActive
import app.selvivia.androidtv.ui.focus.LocalRowGlideActive
import app.selvivia.androidtv.utils.releaseBanner
import app.selvivia.androidtv.utils.releaseCalendarToday

import coil.compose.AsyncImage

/**
 * Focusable poster card with status badges over the image and an optional
 * caption below it.
 */
@Composable
fun PosterCard(
    preview: MetaPreview,
    onFocused: (MetaPreview?) -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester?,
    secondaryFocusRequester: FocusRequester?,
    /** Requests focus on [focusRequester] when true. */
    autoFocus: Boolean = false,
    focusUpRequester: FocusRequester? = null,
    /** Caption shown below the poster; when null the card is the poster alone. */
    bottomLabel: String? = null,
    sizing: PosterCardSizing = PosterCardSizing.RowSizing,
    /** Label badge drawn over the poster; replaces the Coming Soon and ratings overlays. */
    badgeLabel: String? = null,
    /** Scale applied while focused; 1f disables the scale animation. */
    focusedScale: Float = 1f,
) {
    val shape = preview.posterShape
    // Raw focus state; the scale animation follows it even during a glide, while the border and
    // caption follow the derived highlighted flag.
    var isFocused by remember { mutableStateOf(false) }
    // The focus highlight is suppressed while a row or column glide is running.
    val focusVisible = isFocused && !LocalRowGlideActive.current
    // Reading the column glide through .value makes this recompose when a glide starts or stops,
    // so the border drops out and the caption reappears for its duration.
    val highlighted = focusVisible && !LocalColumnGlideActive.current.value

    // Keyed on autoFocus, so focus is requested on first composition and again each time the flag
    // turns true; with a null focusRequester nothing happens.
    LaunchedEffect(autoFocus) {
        if (autoFocus) focusRequester?.requestFocus()
    }

    // Ordinal 0 derives the ratio from the poster shape; the others use a fixed ratio.
    val aspectRatio =
        when (sizing.ordinal) {
            // The ratio is width over height: a landscape preview gets 16/9, about 1.78, while any
            // unrecognised shape falls back to portrait 2/3.
            0 ->
                when (shape) {
                    "landscape" -> 16f / 9f
                    "square" -> 1f
                    else -> 2f / 3f
                }
            1 -> 2f / 3f
            2 -> 16f / 9f
            else -> throw NoWhenBranchMatchedException()
        }

    // Ordinal 0 takes its width from the user's "Poster Size" setting; the others fill the parent.
    val sizeModifier =
        when (sizing.ordinal) {
            0 -> {
                val basePreset = PosterSize.fromId(LocalProfileSettings.current.posterSize)
                // A landscape poster is widened by 200/125 = 1.6 times the preset, so a 125 dp
                // preset gives 200 dp; square posters are always 130 dp whatever the preset.
                val autoWidth =
                    when (shape) {
                        "landscape" -> basePreset.widthDp * 200f / 125f
                        "square" -> 130f
                        else -> basePreset.widthDp
                    }
                // Only the width is set here; aspectRatio in cardModifier derives the height, so a
                // portrait card with width w is 1.5w tall.
                Modifier.width(autoWidth.dp)
            }
            // These sizings take their width from the parent and still get their height from the
            // fixed ratio.
            1, 2 -> Modifier.fillMaxWidth()
            else -> throw NoWhenBranchMatchedException()
        }

    val posterShape = MaterialTheme.shapes.medium
    // The animation state exists only while focusedScale differs from 1f. Growing takes 300 ms and
    // shrinking 500 ms, because the duration is chosen by the current focus target.
    val scaleModifier =
        if (focusedScale != 1f) {
            val scale by animateFloatAsState(
                targetValue = if (isFocused) focusedScale else 1f,
                animationSpec = tween(durationMillis = if (isFocused) 300 else 500, easing = FocusScaleEasing),
                label = "posterCardFocusScale",
            )
            // A graphicsLayer scale is applied at draw time, around the centre by default, so the
            // card's layout size stays the same and neighbouring cards do not move.
            Modifier.graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
        } else {
            Modifier
        }

    // Order matters: the focus requesters and onFocusChanged come before focusable so they attach
    // to that focus target, and the scale comes before border and clip so the outline grows with
    // the image.
    val cardModifier =
        Modifier
            .aspectRatio(aspectRatio)
            .then(
                if (focusRequester != null) {
                    Modifier.focusRequester(focusRequester)
                } else {
                    Modifier
                },
            ).then(
                if (secondaryFocusRequester != null) {
                    // A second requester lets another caller move focus to this same card.
                    Modifier.focusRequester(secondaryFocusRequester)
                } else {
                    Modifier
                },
            ).then(
                if (focusUpRequester != null) {
                    // Overrides where D-pad up moves from this card; without it the default search
                    // picks the target.
                    Modifier.focusProperties { up = focusUpRequester }
                } else {
                    Modifier
                },
            ).onFocusChanged {
                // onFocused runs only on gaining focus, and always with this card's preview.
                isFocused = it.isFocused
                if (it.isFocused) onFocused(preview)
            }.focusable()
            .then(scaleModifier)
            .border(
                2.dp,
                if (highlighted) MaterialTheme.colorScheme.secondary else Color.Transparent,
                posterShape,
            ).clip(posterShape)
            .cardHairline(posterShape)

    if (bottomLabel == null) {
        // With no caption, size and card modifiers sit on one Box, so the focus border wraps the
        // whole tile.
        Box(modifier = sizeModifier.then(cardModifier)) {
            PosterCardBody(
                preview = preview,
                isFocused = highlighted,
                badgeLabel = badgeLabel,
            )
        }
    } else {
        // The Column takes the width, so the inner Box fills it and gets its height from the
        // aspect ratio, with the caption stacked below.
        Column(modifier = sizeModifier) {
            Box(modifier = Modifier.fillMaxWidth().then(cardModifier)) {
                PosterCardBody(
                    preview = preview,
                    isFocused = highlighted,
                    badgeLabel = badgeLabel,
                )
            }
            // Fixed 16 dp gap between the poster and its caption.
            Spacer(Modifier.height(16.dp))
            Text(
                text = bottomLabel,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .graphicsLayer {
                            // Alpha hides the caption while highlighted but keeps its space, so
                            // the row does not shift when focus moves.
                            alpha = if (highlighted) 0f else 1f
                        },
                color = Color.White.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Poster image (or a title card when it is missing or fails to load) plus the
 * library, watched, progress, release and ratings overlays.
 */
@Composable
fun BoxScope.PosterCardBody(
    preview: MetaPreview,
    isFocused: Boolean,
    badgeLabel: String?,
) {
    // These values are copied into locals so they can key the banner remember below.
    val kind = preview.type
    val releaseDate = preview.releaseDate
    val digital = preview.digitalRelease
    val theatrical = preview.theatricalRelease
    val poster = preview.poster

    // Set when Coil fails to load the poster; the title card is shown instead.
    var posterFailed by remember(poster) { mutableStateOf(false) }
    if (!poster.isNullOrBlank() && !posterFailed) {
        AsyncImage(
            model = preview.poster,
            contentDescription = preview.name,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            onError = { posterFailed = true },
        )
    } else {
        // A null name becomes empty, and a blank decoded name leaves just the dark box with no
        // text.
        val safeName = (preview.name ?: "").decodeHtmlEntities()
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(Color(0xFF1B1B1F)),
            contentAlignment = Alignment.Center,
        ) {
            if (safeName.isNotBlank()) {
                Text(
                    text = safeName,
                    modifier = Modifier.padding(8.dp),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 4,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }

    val libraryItems = LocalLibraryItems.current
    val profileSettings = LocalProfileSettings.current
    // A null id or an id missing from the library map gives a null status, and then no library
    // overlays are drawn.
    val localLibrary = preview.id?.let { libraryItems[it] }
    val status =
        if (localLibrary == null) {
            null
        } else {
            // Settings are stored as percentages, so a value of 5 becomes 0.05.
            val inProgressFraction = profileSettings.inProgressPercent / 100f
            val watchedFraction = profileSettings.watchedPercent / 100f
            val watchlists = LocalWatchlists.current
            val watched = localLibrary.watched
            val duration = localLibrary.duration
            val timeOffset = localLibrary.timeOffset
            // Saved unless the item's watchlist is read-only.
            val savedInLibrary =
                isUserLibraryItem(localLibrary) &&
                    watchlists.firstOrNull { it.id == localLibrary.watchlistId }
                        ?.let { isReadOnly(it) } != true
            when (localLibrary.type) {
                "movie", "series" -> {
                    // The duration check avoids dividing by zero; an offset of 1,800,000 against a
                    // duration of 3,600,000 gives 0.5.
                    val progress = if (duration > 0L) timeOffset.toFloat() / duration else 0f
                    // With thresholds 0.05 and 0.9, an unwatched item at 0.5 counts as in
                    // progress; a watched one at 0.95 does not, while a watched one at 0.5 still
                    // does. A zero offset never counts.
                    WatchStatus(
                        watched,
                        timeOffset > 0L && progress >= inProgressFraction && (!watched || progress < watchedFraction),
                        progress,
                        savedInLibrary,
                    )
                }
                else -> WatchStatus(false, false, 0f, savedInLibrary)
            }
        }

    // isFocused here is the caller's highlighted flag, so with the focus-only setting the
    // indicators stay hidden during a glide.
    val indicatorsVisible = isFocused || !profileSettings.onlyShowIndicatorsOnFocusedPoster
    val progressVisible = indicatorsVisible && status != null && status.showProgressBar

    val today = releaseCalendarToday()
    // today is a key so the banner is recomputed when the calendar day changes; only movies and
    // series can get one.
    val bannerKind =
        remember(kind, releaseDate, digital, theatrical, today) {
            if (kind == "movie" || kind == "series") {
                releaseBanner(releaseDate, digital, theatrical, kind == "series")
            } else {
                null
            }
        }

    // A blank IMDb rating counts as absent.
    val imdbRatingText =
        preview.imdbRating?.takeIf { it.isNotBlank() }?.let {
            it.formatImdbRating()
        }
    // The tomatoes value must parse as a whole integer: "87" gives 87, while "87%" gives null and
    // no tomatoes rating.
    val tomatoesRating =
        preview.ratings
            ?.firstOrNull { it.source == "tomatoes" }
            ?.value
            ?.toIntOrNull()

    val showComingSoon = badgeLabel == null && profileSettings.showComingSoonOnPosters && bannerKind != null
    // Ratings give way to a visible progress bar when indicators are focus-only, and to the Coming
    // Soon banner while the card is focused.
    val showRatings =
        badgeLabel == null &&
            profileSettings.showRatingsOnPosters &&
            !preview.isEpisodeContent &&
            (imdbRatingText != null || tomatoesRating != null) &&
            (!progressVisible || !profileSettings.onlyShowIndicatorsOnFocusedPoster) &&
            (!showComingSoon || !isFocused)

    if (indicatorsVisible) {
        if (status != null && status.showSavedBadge) {
            InLibraryBadge()
        }
        if (status != null && status.showWatchedBadge) {
            WatchedBadge()
        }
        if (status != null && status.showProgressBar) {
            // Lift the bar above the release banner and ratings overlay when they are shown.
            WatchProgressBar(
                status.progress,
                radiusBottom =
                    when {
                        // The bar sits 6 dp up with no bottom overlays, 22 dp with one, and 42 dp
                        // with both banner and ratings.
                        showComingSoon && showRatings -> 42.dp
                        !showComingSoon && !showRatings -> 6.dp
                        else -> 22.dp
                    },
            )
        }
    }

    if (badgeLabel != null) {
        BottomLabelBadge(badgeLabel)
    } else if (showComingSoon) {
        // showComingSoon guarantees bannerKind is non-null; the date shown prefers theatrical,
        // then digital, then the general release date.
        ComingSoonBadge(bannerKind!!, theatrical ?: digital ?: releaseDate)
    }

    if (showRatings) {
        // With the banner shown, the ratings bar is raised 20 dp so the two do not overlap.
        RatingsOverlayBar(imdbRatingText, tomatoesRating, if (showComingSoon) 20.dp else 0.dp)
    }
}
