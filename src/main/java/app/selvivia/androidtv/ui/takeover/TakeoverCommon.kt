package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.components.GlassDrawerItemContent
import app.selvivia.androidtv.ui.components.tvLongPressable
import app.selvivia.androidtv.ui.focus.LocalColumnGlideActive
import app.selvivia.androidtv.ui.theme.GlassTokens
import app.selvivia.androidtv.ui.util.airedNonSpecialEpisodes

/**
 * Layout metrics and atoms shared by the takeover views: the TV-safe
 * insets, season rows, notices and the two season-row fill palettes.
 */

// TV-safe content insets and rail layout metrics.
internal val CONTENT_INSET_START = 32f
/**
 * The metrics are plain dp values, turned into Dp at the use site (for example
 * SEASON_ROW_HEIGHT.dp gives 40.dp). The end inset mirrors the start inset.
 */
internal val CONTENT_INSET_END = CONTENT_INSET_START
internal val CONTENT_INSET_TOP = 20f
internal val SEASON_COLUMN_WIDTH = 240f
internal val COLUMN_GAP = 40f
internal val LOGO_WIDTH = 220f
internal val LOGO_HEIGHT = 120f
internal val LOGO_TO_INFO_GAP = 12f
/**
 * This aliases other metrics, so changing CONTENT_INSET_TOP, COLUMN_GAP or LOGO_TO_INFO_GAP also
 * moves the values defined from them.
 */
internal val INFO_TO_SEASONS_GAP = CONTENT_INSET_TOP
internal val FOCUS_RING_ROOM = GlassTokens.FocusRingRoom
internal val SEASON_ROW_HEIGHT = COLUMN_GAP
internal val HEADING_BOTTOM_GAP = LOGO_TO_INFO_GAP

internal val ThumbPlaceholder = Color(0xFF1B1B1F)
internal val TakeoverCardFill = Color(0xFF0F0F0F)
internal val SelectedSeasonFill = GlassTokens.ActiveFill
internal val DimText = Color.White.copy(alpha = 0.6f)

// Unselected season row fill.
private val RowRestingBlack = Color.Black.copy(alpha = 0.3f)

data class SeasonRowFills(val resting: Color, val selected: Color)

/** A takeover's accent fill and the content colour drawn on it. */
data class TakeoverColors(val accent: Color, val accentContent: Color)

/**
 * The two season-row palettes, each a resting and a selected fill.
 *
 * - [CanvasRowFills]: resting rows on [TakeoverCardFill], selected rows
 *   on [SelectedSeasonFill].
 * - [ScrimRowFills]: resting rows on translucent black, selected rows on
 *   a translucent [SelectedSeasonFill].
 */
internal val CanvasRowFills = SeasonRowFills(
    resting = TakeoverCardFill,
    selected = SelectedSeasonFill,
)

internal val ScrimRowFills = SeasonRowFills(
    resting = RowRestingBlack,
    selected = SelectedSeasonFill.copy(alpha = 0.75f),
)

/** Season caption: the specials label for 0, the numbered label otherwise. */
@Composable
internal fun seasonLabel(seasonNumber: Int): String =
    if (seasonNumber == 0) stringResource(R.string.details_season_specials)
    else stringResource(R.string.details_season_number, seasonNumber)

/** A centered notice filling the pane. */
@Composable
internal fun PaneNotice(text: String) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = GlassTokens.RowText,
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/**
 * One-line series summary (season count · episode count), counted from
 * the already-loaded data; season 0 is not counted. [showEpisodeCount]
 * lets a caller drop the episode half; the whole line hides when no
 * count is available.
 */
@Composable
internal fun SeriesInfoLine(
    seasons: List<Int>,
    allEpisodes: List<Video>,
    modifier: Modifier,
    showEpisodeCount: Boolean = true,
) {
    // Season 0 is the specials season (see seasonLabel), so it never adds to the count. For
    // seasons [0, 1, 2], the count is 2.
    val seasonCount = seasons.count { it != 0 }
    // Keyed on allEpisodes, so the filter runs again only when the episode list changes, not on
    // every recomposition.
    val episodeCount = remember(allEpisodes) { allEpisodes.airedNonSpecialEpisodes().size }
    val parts = listOfNotNull(
        if (seasonCount > 0) {
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            pluralStringResource(R.plurals.details_season_count, seasonCount, seasonCount)
        } else null,
        if (showEpisodeCount && episodeCount > 0) {
            pluralStringResource(R.plurals.details_episode_count, episodeCount, episodeCount)
        } else null,
    )
    // When neither count is available, nothing is emitted, so the caller's modifier (padding
    // included) takes no space.
    if (parts.isEmpty()) return
    // The summary stays on one line and ends in an ellipsis when it does not fit.
    Text(
        text = parts.joinToString(" · "),
        modifier = modifier,
        style = MaterialTheme.typography.bodyMedium,
        color = DimText,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}

/** One season row: a [TakeoverRowSurface] carrying the GlassDrawer content (title + subtitle). */
@Composable
internal fun SeasonRow(
    label: String,
    selected: Boolean,
    highlighted: Boolean,
    subtitle: String?,
    focusRequester: FocusRequester,
    blockUp: Boolean,
    blockDown: Boolean,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onFocusChanged: () -> Unit = {},
    selectedColor: Color = SelectedSeasonFill,
    icon: ImageVector? = null,
) {
    // The resting fill is always RowRestingBlack, and selectedColor is used for both the selected
    // and focused fills. GlassDrawer follows selection, not focus.
    TakeoverRowSurface(
        onClick = onClick,
        onLongPress = onLongPress,
        focusRequester = focusRequester,
        blockUp = blockUp,
        blockDown = blockDown,
        modifier = Modifier
            .fillMaxWidth()
            .height(SEASON_ROW_HEIGHT.dp),
        containerColor = if (selected) selectedColor else RowRestingBlack,
        focusedColor = selectedColor,
        onFocusChanged = onFocusChanged,
    ) { focused ->
        // The drawer row content: icon, title and subtitle, white while selected or highlighted.
        GlassDrawerItemContent(
            icon = icon,
            enabled = true,
            detail = null,
            showArrow = false,
            title = label,
            subtitle = subtitle,
        ).invoke(selected || highlighted)
    }
}

/**
 * The interactive surface shared by the takeover rows: a clickable and
 * long-pressable surface at [containerColor], [focusedColor] while
 * focused, with a single focus ring and glow. [blockUp], [blockDown],
 * [blockStart] and [blockEnd] cancel focus moves in that direction.
 * While a column glide is active on the focused row, the focused fill,
 * ring and glow are suppressed. [onFocusChanged] fires when the row gains focus.
 */
@Composable
internal fun TakeoverRowSurface(
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    focusRequester: FocusRequester,
    blockUp: Boolean,
    blockDown: Boolean,
    modifier: Modifier,
    containerColor: Color,
    focusedColor: Color = SelectedSeasonFill,
    blockStart: Boolean = true,
    blockEnd: Boolean = true,
    onFocusChanged: () -> Unit,
    content: @Composable (focused: Boolean) -> Unit,
) {
    // Whether this row currently holds focus.
    var focused by remember { mutableStateOf(false) }
    // The same shape is given to the surface and to the focus border, so the ring follows the
    // row's rounded corners.
    val shape = RoundedCornerShape(GlassTokens.RowRadius)
    // The pressed fill, the focus ring and the glow all take the theme's secondary color.
    val primary = MaterialTheme.colorScheme.secondary
    // The focused row keeps its resting look while the column glide runs.
    val latched = if (focused) LocalColumnGlideActive.current.value else false
    Surface(
        // Clicks and long presses are handled by tvLongPressable.
        onClick = {},
        modifier = modifier.tvLongPressable(onLongPress, onClick)
            .focusRequester(focusRequester)
            .focusProperties {
                // FocusRequester.Cancel stops a move in that direction. blockStart and blockEnd
                // default to true, so rows trap left and right moves unless a caller passes false.
                if (blockUp) up = FocusRequester.Cancel
                if (blockDown) down = FocusRequester.Cancel
                if (blockStart) start = FocusRequester.Cancel
                if (blockEnd) end = FocusRequester.Cancel
            }
            .onFocusChanged {
                focused = it.isFocused
                // Runs when the row gains focus (every caller treats it so), after the local flag
                // is updated; the first, unfocused report on attach is not passed on.
                if (it.isFocused) onFocusChanged()
            },
        shape = androidx.tv.material3.ClickableSurfaceDefaults.shape(shape),
        colors = androidx.tv.material3.ClickableSurfaceDefaults.colors(
            containerColor = containerColor,
            focusedContainerColor = if (latched) containerColor else focusedColor,
            pressedContainerColor = primary.copy(alpha = 0.25f),
        ),
        border = androidx.tv.material3.ClickableSurfaceDefaults.border(
            focusedBorder = if (latched) androidx.tv.material3.Border.None
            else androidx.tv.material3.Border(
                border = androidx.compose.foundation.BorderStroke(
                    GlassTokens.FocusOutlineWidth,
                    primary,
                ),
                shape = shape,
            ),
        ),
        glow = androidx.tv.material3.ClickableSurfaceDefaults.glow(
            focusedGlow = if (latched) androidx.tv.material3.Glow.None
            else androidx.tv.material3.Glow(elevation = 12.dp, elevationColor = primary.copy(alpha = 0.45f)),
        ),
        // No focus scale-up.
        scale = androidx.tv.material3.ClickableSurfaceDefaults.scale(focusedScale = 1f),
    ) {
        // content receives the real focus state, even while the focused look is suppressed by the
        // glide.
        content(focused)
    }
}
