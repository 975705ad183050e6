/*
 * Builds the continue-watching row by handing the items to FocusRow, which handles keys,
 * placeholders, row title and quick settings, and turning each item into a ContinueWatchingCard.
 * Per-item extras arrive as separate maps and sets and are looked up per card, so a missing entry
 * leaves that card at its fallback art, title or badge. ContinueWatchingCard folds the text band,
 * badges and progress into a LandscapeChrome and passes it, with the chosen image, to
 * LandscapeCard.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ListProvider
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.Video

/**
 * The board's continue-watching row of landscape cards, written at source level from its restart
 * lambda (ContinueWatchingRowHub) and item content (ContinueWatchingRowItemContent): every lookup
 * map is keyed by the item's imdbId, a missing unwatched count is 0, and the card shows the
 * episode still instead of the backdrop when [showEpisodeThumbnails] is on.
 */
@Composable
fun ContinueWatchingRow(
    items: List<LibraryItem>,
    onItemFocused: (LibraryItem, Int) -> Unit,
    onItemClick: (LibraryItem) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    itemBackgrounds: Map<String, String> = emptyMap(),
    episodeStills: Map<String, String> = emptyMap(),
    nextEpisodeNames: Map<String, String> = emptyMap(),
    episodeVideos: Map<String, Video> = emptyMap(),
    showEpisodeThumbnails: Boolean = false,
    episodeReleasedAt: Map<String, Long> = emptyMap(),
    bingeGroupNewSeason: Set<String> = emptySet(),
    bingeGroupNewSeries: Set<String> = emptySet(),
    unwatchedCounts: Map<String, Int> = emptyMap(),
    isFocused: Boolean = false,
    contentFocusRequester: FocusRequester? = null,
    activeIndex: Int = 0,
    onActionRequired: () -> Unit = {},
    onItemLongPress: ((LibraryItem) -> Unit)? = null,
    syncProviders: Set<ListProvider> = emptySet(),
    providerSyncSettings: ProviderSyncSettings? = null,
    backScrollsToRowStart: Boolean = false,
    quickSettings: RowQuickSettings? = null,
    focusedItemId: String? = null,
) {
    // FocusRow gets each item's imdbId as its key, the same id that every lookup below reads with.
    // The 240-wide, 16:9 placeholder values are handed to it as well.
    FocusRow(
        items = items,
        key = { it.imdbId },
        modifier = modifier,
        title = title,
        isFocused = isFocused,
        contentFocusRequester = contentFocusRequester,
        activeIndex = activeIndex,
        onItemClick = onItemClick,
        onItemLongPress = onItemLongPress,
        backScrollsToRowStart = backScrollsToRowStart,
        quickSettings = quickSettings,
        placeholderWidth = 240f,
        placeholderRatio = 16f / 9f,
    ) { item, index, requester, onFocused ->
        val id = item.imdbId
        // onFocused tells FocusRow first, then reports the item and its index to the caller. Only
        // the card at activeIndex gets contentFocusRequester as its restore tag, so at most one
        // card carries it.
        ContinueWatchingCard(
            item = item,
            onFocused = {
                onFocused()
                onItemFocused(item, index)
            },
            backdropUrl = itemBackgrounds[id],
            episodeImageUrl = episodeStills[id],
            useEpisodeThumbnail = showEpisodeThumbnails,
            releasedAt = episodeReleasedAt[id],
            isNewSeason = id in bingeGroupNewSeason,
            isSeriesPremiere = id in bingeGroupNewSeries,
            unwatchedCount = unwatchedCounts[id] ?: 0,
            focusRequester = requester,
            restoreTag = if (index == activeIndex) contentFocusRequester else null,
            seriesTitle = nextEpisodeNames[id],
            episodeTitle = episodeVideos[id]?.title,
        )
    }
}

/** One continue-watching card: art, title band, premiere or unwatched badges and the progress bar. */
@Composable
fun ContinueWatchingCard(
    item: LibraryItem,
    onFocused: (LibraryItem) -> Unit,
    modifier: Modifier = Modifier,
    backdropUrl: String?,
    episodeImageUrl: String?,
    useEpisodeThumbnail: Boolean,
    releasedAt: Long?,
    isNewSeason: Boolean,
    isSeriesPremiere: Boolean,
    unwatchedCount: Int,
    focusRequester: FocusRequester?,
    restoreTag: FocusRequester?,
    autoFocus: Boolean = false,
    seriesTitle: String?,
    episodeTitle: String?,
) {
    val measurer = rememberLandscapeChromeMeasurer()
    // The premiere badge shows for either a new season or a series premiere, and both use the same
    // premieres-today text.
    val premiere = when {
        isSeriesPremiere || isNewSeason -> stringResource(R.string.premieres_today)
        else -> null
    }
    val accent = MaterialTheme.colorScheme.primary
    // The chrome is rebuilt only when one of the listed inputs changes. Recompositions that change
    // none of them reuse the measured lines and badges instead of measuring again.
    val chrome = remember(measurer, item, seriesTitle, episodeTitle, premiere, unwatchedCount, releasedAt, accent) {
        // The first band line is the series title, else the item name. A second label line is
        // added only when the episode title, from the video or else from the library item, is
        // non-blank.
        val lines = buildList {
            add(measurer.title(seriesTitle ?: item.name))
            val subtitle = episodeTitle ?: item.currentEpisodeTitle
            if (!subtitle.isNullOrBlank()) add(measurer.label(subtitle))
        }
        // Progress is timeOffset divided by duration: 1,800,000 of 3,600,000 gives 0.5. A duration
        // of zero or less yields 0 instead of dividing. The unwatched badge sits at the end only
        // for counts above 0, and the premiere badge sits at the start.
        LandscapeChrome(
            bandLines = lines,
            bandBottomPad = 8.dp,
            badgeEnd = if (unwatchedCount > 0) measurer.badge(unwatchedCount.toString()) else null,
            badgeStart = premiere?.let { measurer.badge(it) },
            progress = if (item.duration > 0) item.timeOffset.toFloat() / item.duration else 0f,
            progressColor = accent,
        )
    }
    // The image is the episode still when thumbnails are on and the still is non-blank. Otherwise
    // it is the backdrop, and the poster only when the backdrop is null, because the elvis belongs
    // to the else branch.
    LandscapeCard(
        imageUrl = if (useEpisodeThumbnail && !episodeImageUrl.isNullOrBlank()) episodeImageUrl else backdropUrl ?: item.poster,
        contentDescription = seriesTitle ?: item.name,
        onFocused = { onFocused(item) },
        chrome = chrome,
        modifier = modifier,
        focusRequester = focusRequester,
        restoreTag = restoreTag,
        autoFocus = autoFocus,
    )
}
