/*
 * Composable overlays for a poster or episode card, each written as a BoxScope extension that pins
 * itself to an edge or corner of the parent Box, so several can be stacked in one Box without
 * knowing about each other. They share no state; each one reads only its arguments, the theme and
 * string resources. Several of them return before emitting anything when they have no data, so a
 * caller can invoke them unconditionally. ComingSoonBadge works out its text and then draws it
 * through BottomLabelBadge, and InLibraryBadge draws SavedBadge. HideTitleConfirmationDialog is
 * the one piece that is not an overlay: it only fills a GlassConfirmCard with the strings for
 * hiding a title.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.utils.ReleaseBannerKind
import app.selvivia.androidtv.utils.formatLocalizedDateSkeleton

import java.time.LocalDate

/**
 * Draws a bottom scrim holding a thin rounded track, with a secondary-colored fill inside it. The
 * scrim is maxOf(32dp, radiusBottom + 10dp) tall, so the default 6dp gives 32dp and a radiusBottom
 * of 30dp gives 40dp. The track is raised by radiusBottom and inset by horizontalPadding, and the
 * fill is a fraction of that inset width.
 */
@Composable
fun BoxScope.WatchProgressBar(
    progress: Float,
    horizontalPadding: Dp = 8.dp,
    radiusBottom: Dp = 6.dp,
) {
    // A zero or negative progress emits nothing at all, not even the scrim.
    if (progress <= 0f) return
    // The fill sits at the start of the track, so without forcing LTR it would grow from the right
    // edge in right-to-left locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // Dark scrim fading up from the bottom edge behind the bar
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(maxOf(32.dp, radiusBottom + 10.dp))
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))))
        ) {
            // Track
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .padding(start = horizontalPadding, top = 6.dp, end = horizontalPadding, bottom = radiusBottom)
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Color.White.copy(alpha = 0.3f))
            ) {
                // Progress fill
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progress.coerceIn(0f, 1f))
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(MaterialTheme.colorScheme.secondary)
                )
            }
        }
    }
}

/** Mirror of WatchedBadge — top-start slot. */
@Composable
fun BoxScope.SavedBadge() {
    // This is a 20dp black circle inset 6dp from the top-start corner, with a 14dp icon tinted in
    // the secondary color. WatchedBadge uses the same geometry in the opposite corner, so both
    // badges can show together.
    Box(
        modifier = Modifier
            .align(Alignment.TopStart)
            .padding(6.dp)
            .size(20.dp)
            .clip(CircleShape)
            .background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Default.BookmarkBorder,
            contentDescription = stringResource(R.string.watch_status_saved),
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.secondary,
        )
    }
}

@Composable
fun BoxScope.WatchedBadge() {
    // Same circle and icon sizes as SavedBadge, but it is pinned top-end with the watched icon and
    // description.
    Box(
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(6.dp)
            .size(20.dp)
            .clip(CircleShape)
            .background(Color.Black),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Default.Visibility,
            contentDescription = stringResource(R.string.watch_status_watched),
            modifier = Modifier.size(14.dp),
            tint = MaterialTheme.colorScheme.secondary,
        )
    }
}

/**
 * IMDb rating pinned bottom-start and Rotten Tomatoes score pinned bottom-end. Each side draws
 * only when its value is present; nothing is drawn when both are missing.
 */
@Composable
fun BoxScope.RatingsOverlayBar(
    rating: String?,
    rtPercent: Int?,
    radiusBottom: Dp,
) {
    // With both values null the function returns before any layout is emitted.
    if (rating == null && rtPercent == null) return
    // The start tab is flat on its left edge and the end tab is flat on its right edge, so each
    // one sits flush against its own side of the box.
    val startShape = RoundedCornerShape(topStart = 0.dp, topEnd = 12.dp, bottomEnd = 12.dp, bottomStart = 0.dp)
    val endShape = RoundedCornerShape(topStart = 12.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 12.dp)

    if (rating != null) {
        // The outer padding comes before the background, so radiusBottom is empty space below the
        // pill; the padding after the background sets the gap inside it.
        Row(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(bottom = radiusBottom)
                .background(Color.Black.copy(alpha = 0.6f), startShape)
                .padding(start = 6.dp, top = 2.dp, end = 4.dp, bottom = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_imdb_circle),
                contentDescription = "IMDb",
                modifier = Modifier.size(12.dp),
            )
            // The rating string is shown exactly as passed, with no formatting.
            Text(
                text = rating,
                style = MaterialTheme.typography.labelSmall.copy(
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }
    }

    if (rtPercent != null) {
        Row(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(bottom = radiusBottom)
                .background(Color.Black.copy(alpha = 0.6f), endShape)
                .padding(start = 4.dp, top = 2.dp, end = 6.dp, bottom = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                // 60 and above counts as fresh, anything lower as rotten.
                painter = painterResource(
                    if (rtPercent >= 60) R.drawable.rt_fresh else R.drawable.rt_rotten,
                ),
                contentDescription = if (rtPercent >= 60) "Fresh" else "Rotten",
                modifier = Modifier.size(12.dp),
            )
            // Only the bare number is shown, for example 87 with no percent sign.
            Text(
                text = "$rtPercent",
                style = MaterialTheme.typography.labelSmall.copy(
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }
    }
}

@Composable
fun HideTitleConfirmationDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The arguments are passed by position, so their order must follow GlassConfirmCard's
    // parameter list. The two callbacks are forwarded unchanged.
    GlassConfirmCard(
        true,
        stringResource(R.string.context_menu_hide),
        stringResource(R.string.hide_confirm_message),
        stringResource(R.string.hide_confirm_action),
        stringResource(R.string.action_cancel),
        onConfirm,
        onDismiss,
    )
}

/**
 * This emits at most one BottomLabelBadge. In the COMING case it returns without drawing anything
 * when the date is missing or unparseable.
 */
@Composable
fun BoxScope.ComingSoonBadge(
    kind: ReleaseBannerKind,
    premiereDate: String?,
) {
    // Every kind other than COMING shows a fixed localized label and ignores
    // premiereDate.
    val label = when (kind) {
        ReleaseBannerKind.IN_THEATERS_TODAY ->
            stringResource(R.string.in_theaters_today)
        ReleaseBannerKind.ON_DIGITAL_TODAY ->
            stringResource(R.string.on_digital_today)
        ReleaseBannerKind.PREMIERES_TODAY ->
            stringResource(R.string.premieres_today)
        ReleaseBannerKind.RELEASED_TODAY ->
            stringResource(R.string.coming_soon_today)
        ReleaseBannerKind.COMING -> {
            // A null premiereDate leaves the card without a badge.
            val raw = premiereDate ?: return
            // Only the part before the first 'T' is kept, so a full ISO timestamp is reduced to
            // its date for parsing. A string without 'T' is kept whole.
            val dateStr = raw.substringBefore('T')
            // Any parse failure is caught and treated like a missing date: no badge is drawn.
            val parsed = runCatching { LocalDate.parse(dateStr) }.getOrNull() ?: return
            // The comparison uses the device's current year. A date in that year gets a
            // month-and-day skeleton; any other year also shows the year.
            val sameYear = parsed.year == LocalDate.now().year
            val skeleton = if (sameYear) "MMMMd" else "yMMMMd"
            // The formatter receives the untrimmed raw string, not dateStr. If it returns null,
            // the raw string is shown verbatim as the label.
            formatLocalizedDateSkeleton(raw, skeleton) ?: raw
        }
    }
    // Every branch that does not return early reaches this line, so the strip is always drawn with
    // a non-null label.
    BottomLabelBadge(text = label)
}

@Composable
fun BoxScope.FutureEpisodePlaceholder() {
    // matchParentSize makes this fill the parent Box without affecting the Box's own measured
    // size. The dark grey background with a centered half-transparent 48dp clock icon therefore
    // covers whatever is drawn beneath it.
    Box(
        modifier = Modifier.fillMaxWidth().matchParentSize().background(Color(0xFF2A2A2A)),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Default.Schedule,
            contentDescription = stringResource(R.string.watch_status_coming_soon),
            modifier = Modifier.size(48.dp),
            tint = Color.White.copy(alpha = 0.5f),
        )
    }
}

/** Full-width caption strip pinned to the bottom of the box over a translucent black wash. */
@Composable
fun BoxScope.BottomLabelBadge(
    text: String,
) {
    // The strip spans the full width and its height follows the text plus 2dp vertical padding.
    // Text that is too long wraps onto more lines, which makes the strip taller.
    Box(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.6f)),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelSmall.copy(
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            ),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
        )
    }
}

@Composable
fun BoxScope.InLibraryBadge() {
    // The result looks identical to SavedBadge: same corner, same icon and the same saved content
    // description.
    SavedBadge()
}
