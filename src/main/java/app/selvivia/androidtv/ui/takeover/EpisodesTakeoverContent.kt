/*
 * Decides where the episodes takeover opens and draws it. resolveEpisodesLanding turns a requested
 * or next episode into an EpisodesLanding. EpisodesTakeoverContent takes that landing and lays out
 * the heading, a season rail and the highlighted season's episodes, each drawn by
 * EpisodeTakeoverRow. The highlighted season is local state that moves as season rows gain focus,
 * and each move refilters the episode list. One remembered landingRequester sits on the landing
 * episode of the shown season. Right from the rail, a season click, the host's entryFocus call and
 * the opening effect all send focus to it.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.SeriesState
import app.selvivia.androidtv.domain.model.seriesPlaybackState
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.components.WatchProgressBar
import app.selvivia.androidtv.ui.components.WatchedBadge

/**
 * Where the episodes takeover opens: on [requestedEpisode] if it is in [allEpisodes], else on
 * [nextEpisode], else on the first episode; the season is that episode's.
 */
fun resolveEpisodesLanding(
    allEpisodes: List<Video>,
    requestedEpisode: Video?,
    nextEpisode: Video?,
): EpisodesLanding {
    // Tries requestedEpisode, then nextEpisode, and takes the first one found. The it.id != null
    // check keeps a null target, or an episode without an id, from matching. E.g. ids [a, b, c]
    // with requested x and next c give -1 then 2, so the index is 2; if neither is found the index
    // is 0.
    val index = listOf(requestedEpisode, nextEpisode)
        .map { target -> allEpisodes.indexOfFirst { it.id != null && it.id == target?.id } }
        .firstOrNull { it >= 0 } ?: 0
    // With no episodes the index stays 0 and the season is null.
    return EpisodesLanding(index, allEpisodes.getOrNull(index)?.season)
}

/**
 * The episodes takeover: the series title over a season rail and the highlighted season's
 * episodes. Focusing a season shows its episodes ([onSeasonSelected]); clicking an episode calls
 * [onEpisodeClick]. It opens on [landing]; [entryFocus] lets the host move focus back onto that
 * episode.
 */
@Composable
fun EpisodesTakeoverContent(
    logo: String?,
    title: String,
    background: String?,
    seasons: List<Int>,
    allEpisodes: List<Video>,
    libraryItem: LibraryItem?,
    pickerEnabled: Boolean,
    landing: EpisodesLanding,
    entryFocus: TakeoverEntryFocus,
    onEpisodeClick: (Video) -> Unit,
    onTakenOver: (Video?) -> Unit,
    onSelectionChange: (Set<String>) -> Unit,
    onSeasonSelected: (Int) -> Unit,
    onEpisodeFocused: (Video) -> Unit,
    backgroundColor: Color,
    scrimColor: Color,
    primaryActionRequester: FocusRequester?,
    onSeasonLongPress: (Int) -> Unit = {},
    onEpisodeLongPress: (Video) -> Unit = {},
) {
    val landingEpisode = allEpisodes.getOrNull(landing.episodeIndex)
    // Keyed on seasons only. A new seasons list resets the highlight to the landing season, else
    // the landing episode's season, else the first season; a later change to landing alone does
    // not reset it.
    var highlightedSeason by remember(seasons) {
        mutableStateOf(landing.season ?: landingEpisode?.season ?: seasons.firstOrNull())
    }
    val seasonRequesters = remember(seasons) { List(seasons.size) { FocusRequester() } }
    val landingRequester = remember { FocusRequester() }
    // Refiltered whenever the highlight moves, which also recreates episodeRequesters for the new
    // rows.
    val episodes = remember(allEpisodes, highlightedSeason) { allEpisodes.filter { it.season == highlightedSeason } }
    val episodeRequesters = remember(episodes) { List(episodes.size) { FocusRequester() } }
    val episodeListState = rememberLazyListState()
    val playback = remember(libraryItem) { libraryItem?.let(::seriesPlaybackState) }
    // The landing episode takes the entry requester while its season shows; else the first one.
    val landingIndex = episodes.indexOfFirst { it.id == landingEpisode?.id }.coerceAtLeast(0)
    // The closure is reassigned on each composition but only reaches the remembered
    // landingRequester, so the host may call it at any time. runCatching absorbs the throw when
    // that row is not attached.
    entryFocus.request = { runCatching { landingRequester.requestFocus() } }

    // The scrim is drawn over backgroundColor, and the insets apply inside both.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .background(scrimColor)
            .padding(start = CONTENT_INSET_START.dp, end = CONTENT_INSET_END.dp, top = CONTENT_INSET_TOP.dp),
    ) {
        Text(
            text = title.ifEmpty { logo.orEmpty() },
            style = MaterialTheme.typography.headlineSmall,
            maxLines = 1,
        )
        SeriesInfoLine(seasons, allEpisodes, Modifier.padding(top = LOGO_TO_INFO_GAP.dp))
        Spacer(Modifier.height(INFO_TO_SEASONS_GAP.dp))
        Row(modifier = Modifier.fillMaxSize()) {
            // The also returns the tested Boolean, so the event is consumed exactly when it is a
            // Right key-down, and the focus request happens only then.
            LazyColumn(
                // Right from a season enters its episodes, as select does (the rows cancel the move).
                modifier = Modifier.width(SEASON_COLUMN_WIDTH.dp).fillMaxHeight().onPreviewKeyEvent { event ->
                    (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight)
                        .also { if (it) runCatching { landingRequester.requestFocus() } }
                },
                contentPadding = PaddingValues(top = FOCUS_RING_ROOM, bottom = CONTENT_INSET_TOP.dp),
                verticalArrangement = Arrangement.spacedBy(GLASS_ROW_GAP),
            ) {
                // onFocusChanged first compares with the highlight, so returning focus to the
                // season already highlighted does not refilter or call onSeasonSelected again. The
                // highlight is set before the callback, so the episode list switches whatever the
                // host does.
                itemsIndexed(seasons) { index, season ->
                    SeasonRow(
                        label = seasonLabel(season),
                        selected = season == highlightedSeason,
                        highlighted = false,
                        subtitle = null,
                        focusRequester = seasonRequesters[index],
                        blockUp = index == 0,
                        blockDown = index == seasons.lastIndex,
                        onClick = { runCatching { landingRequester.requestFocus() } },
                        onLongPress = { onSeasonLongPress(season) },
                        onFocusChanged = {
                            if (highlightedSeason != season) {
                                highlightedSeason = season
                                onSeasonSelected(season)
                            }
                        },
                    )
                }
            }
            Spacer(Modifier.width(COLUMN_GAP.dp))
            // episodeListState is remembered once for the takeover, so its scroll position carries
            // across season changes.
            LazyColumn(
                state = episodeListState,
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(top = FOCUS_RING_ROOM, bottom = CONTENT_INSET_TOP.dp),
                verticalArrangement = Arrangement.spacedBy(GLASS_ROW_GAP),
            ) {
                // Keys are the episode ids, or "episode-$index" for an episode without one.
                // LazyColumn needs distinct keys, so ids must not repeat within a season.
                itemsIndexed(episodes, key = { index, episode -> episode.id ?: "episode-$index" }) { index, episode ->
                    val current = libraryItem?.isCurrentVideo(episode) == true
                    // Resume progress shows only on the episode in progress: resume position over duration.
                    val resuming = playback?.takeIf { current && it.state == SeriesState.IN_PROGRESS }
                    // For example, a resume position of 600 over a duration of 2400 gives progress
                    // 0.25. A missing duration, a row that is not current, or a series not
                    // IN_PROGRESS gives 0f, and a missing resume position counts as 0. The landing
                    // row takes landingRequester in place of its own. A focused row calls
                    // onTakenOver, then onEpisodeFocused.
                    EpisodeTakeoverRow(
                        episode = episode,
                        current = current,
                        watched = libraryItem?.isVideoWatched(episode) == true,
                        progress = resuming?.run { duration?.let { (resumePositionSec ?: 0L).toFloat() / it } } ?: 0f,
                        focusRequester = if (index == landingIndex) landingRequester else episodeRequesters[index],
                        isFirst = index == 0,
                        isLast = index == episodes.lastIndex,
                        onClick = { onEpisodeClick(episode) },
                        onLongPress = { onEpisodeLongPress(episode) },
                        onFocused = {
                            onTakenOver(episode)
                            onEpisodeFocused(episode)
                        },
                    )
                }
            }
        }
    }
    // Opens on the landing episode.
    LaunchedEffect(Unit) {
        // Scrolling first composes the landing row, the frame wait lets its requester attach, and
        // then focus moves; index 0 needs no scroll. Runs once each time the takeover enters
        // composition.
        if (landingIndex > 0) episodeListState.scrollToItem(landingIndex)
        withFrameNanos { }
        runCatching { landingRequester.requestFocus() }
    }
}

/** The gap between season and episode rows. */
private val GLASS_ROW_GAP = 8.dp

/**
 * One episode: its number and title over the overview; the episode in progress is marked and shows
 * its [progress], a watched episode the watched badge.
 */
@Composable
private fun EpisodeTakeoverRow(
    episode: Video,
    current: Boolean,
    watched: Boolean,
    progress: Float,
    focusRequester: FocusRequester,
    isFirst: Boolean,
    isLast: Boolean,
    onClick: () -> Unit,
    onLongPress: () -> Unit,
    onFocused: () -> Unit,
) {
    // Focus is reported from isFocused, so only the row surface itself counts, not a child. The
    // current episode gets SelectedSeasonFill at 40% alpha and the others get TakeoverCardFill.
    TakeoverRowSurface(
        onClick = onClick,
        onLongPress = onLongPress,
        focusRequester = focusRequester,
        blockUp = isFirst,
        blockDown = isLast,
        modifier = Modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) onFocused() },
        containerColor = if (current) SelectedSeasonFill.copy(alpha = 0.4f) else TakeoverCardFill,
        blockStart = false,
        onFocusChanged = { },
    ) {
        Box {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // E.g. episode 3 titled Pilot reads "3. Pilot"; with no number the title stands
                // alone, and with neither the line is empty.
                val number = episode.episode?.let { "$it. " }.orEmpty()
                Text(
                    text = number + episode.title.orEmpty(),
                    style = MaterialTheme.typography.titleMedium,
                    color = Color.White,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The overview line is left out when null or blank, so such a row shows only its
                // title line.
                if (!episode.overview.isNullOrBlank()) {
                    Text(
                        text = episode.overview,
                        style = MaterialTheme.typography.bodySmall,
                        color = DimText,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Badge and bar are drawn in the Box over the text column. The bar gets the progress
            // the caller computed, which is 0 for every row but the one being resumed.
            if (watched) WatchedBadge()
            WatchProgressBar(progress)
        }
    }
}
