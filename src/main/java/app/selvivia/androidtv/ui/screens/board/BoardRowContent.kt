/*
 * Renders the board's vertical list of rows, picking a row composable for each row variant.
 * BoardRowsContent builds one BoardRowContent from its parameters, wrapping the values that change
 * often in rememberUpdatedState, and then calls it once for each LazyColumn item. Each branch of
 * BoardRowContent filters its items through rememberAgeFiltered and restores the focused poster
 * from the per-row entries of boardLiveState. It reports focus back through onUpdateLiveState and,
 * for most row types, viewModel.setFocusedItem. The rows share two pieces of mutable state:
 * focusedRowId, which they write when focus enters them, and filterGeneration, which mirrors
 * glideResetKey.
 */
package app.selvivia.androidtv.ui.screens.board

import android.content.Context

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.domain.model.toMetaPreview
import app.selvivia.androidtv.ui.focus.HorizontalGlideController
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.HubTileShape
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ListProvider
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.model.UpcomingItem
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.domain.model.isTraktRecommendation
import app.selvivia.androidtv.domain.model.rowBadgeProviders
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.ScreenFocusState
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.components.ContinueWatchingRow
import app.selvivia.androidtv.ui.components.HubRow
import app.selvivia.androidtv.ui.components.ItemContextDrawer
import app.selvivia.androidtv.ui.components.ListPickerItem
import app.selvivia.androidtv.ui.components.PosterRow
import app.selvivia.androidtv.ui.components.QuickSettingRow
import app.selvivia.androidtv.ui.components.QuickSettingsSection
import app.selvivia.androidtv.ui.components.RowQuickSettings
import app.selvivia.androidtv.ui.components.SavedCollectionsRow
import app.selvivia.androidtv.ui.components.UpcomingEpisodesRow
import app.selvivia.androidtv.ui.components.ageFilteredEmptyText
import app.selvivia.androidtv.ui.components.continueWatchingQuickSettings
import app.selvivia.androidtv.ui.components.rememberAgeFiltered
import app.selvivia.androidtv.ui.screens.settings.PickerOption
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.ui.screens.settings.TodayEpisodeShowsIn
import app.selvivia.androidtv.ui.screens.settings.UpcomingScheduleEpisodes
import app.selvivia.androidtv.utils.isRecommendationFeed

import java.util.Collections

/**
 * A callable holder for everything a board row needs, so the LazyColumn item lambda only has to
 * pass the index. Values passed as State are read inside invoke, so a row that reads them
 * recomposes when they change, even though the holder itself is rebuilt each time BoardRowsContent
 * recomposes.
 */
class BoardRowContent(
    private val items: List<BoardRow>,
    private val continueWatchingItems: List<LibraryItem>,
    private val activeProfile: Profile,
    private val resolvedLibraryViewModel: LibraryViewModel,
    private val contentFocusRequester: FocusRequester?,
    private val settingsViewModel: SettingsViewModel?,
    private val cwEpisodeVideos: State<Map<String, Video>>,
    private val viewModel: BoardViewModel,
    private val onUpdateLiveState: (rowIndex: Int, rowId: String, posterIndex: Int, itemId: String?) -> Unit,
    private val onOpenItem: (MetaPreview) -> Unit,
    private val onContinueWatchingItemClick: (LibraryItem) -> Unit,
    private val onOpenDetails: (String, String, String?) -> Unit,
    private val showMediaFilterChips: Boolean,
    private val rowTitleSuffix: String?,
    private val onOpenHubDetail: (String, HubItem, List<String>) -> Unit,
    private val activeRowIndex: State<Int>,
    private val boardLiveState: State<ScreenFocusState>,
    private val cwBackgrounds: State<Map<String, String>>,
    private val cwEpisodeStills: State<Map<String, String>>,
    private val cwNames: State<Map<String, String>>,
    private val cwEpisodeReleasedAt: State<Map<String, Long>>,
    private val cwNewSeasonIds: State<Set<String>>,
    private val cwSeriesPremiereIds: State<Set<String>>,
    private val cwUnwatchedCounts: State<Map<String, Int>>,
    private val focusedRowId: MutableState<String?>,
    private val upcomingItems: State<List<UpcomingItem>>,
    private val watchlistEnriched: State<Map<String, MetaPreview>>,
    private val filterGeneration: MutableIntState,
    private val libraryItems: Map<String, LibraryItem>,
    private val context: Context,
    private val watchlistActions: WatchlistActions,
    private val savedCollections: State<List<SavedCollection>>,
) {

    // Renders items[index] by dispatching on its BoardRow variant. Each branch restores the row's
    // focused position, wires focus and click callbacks to the board, and hands the content focus
    // requester only to the active row.
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the LazyColumn over the same boardRows list, so it stays within 0
        // until items.size.
        val row = items[index]

        // Only one row matches activeRowIndex, so only that row receives contentFocusRequester and
        // shows itself as focused.
        val isRowFocused = index == activeRowIndex.value
        when (row) {
            is BoardRow.ContinueWatching -> {
                // No load-more hooks are passed here, so filtering works only on the items already
                // present, matched by imdbId.
                val filteredCwItems = rememberAgeFiltered(
                    items = continueWatchingItems,
                    onLoadMore = null,
                    isLoadMoreInFlight = false,
                    hasMoreItems = false,
                    idOf = { it.imdbId },
                )
                // Continue-watching focus is looked up under the fixed key "continue_watching",
                // not under row.rowId.
                val cwFocusedId = boardLiveState.value.posterItemIds["continue_watching"]
                val cwPosterIndex = boardLiveState.value.posterIndices["continue_watching"]
                // Restore focus only when the stored item id and the stored index still agree.
                val cwInitialIndex = remember(cwFocusedId, cwPosterIndex, filteredCwItems) {
                    // fromId is -1 when nothing is stored or the item has gone. Examples: stored
                    // id at 3 with stored index 3 gives 3; id at 3 with stored index 5 gives 0; id
                    // at 0 gives 0, the same as the default.
                    val fromId = if (cwFocusedId == null) -1
                    else filteredCwItems.indexOfFirst { it.imdbId == cwFocusedId }
                    if (fromId <= 0 || cwPosterIndex == null || fromId != cwPosterIndex) 0 else fromId
                }
                // cwProviders holds each provider whose continueWatching flag is true. A provider
                // with no sync entry (null) counts as off.
                val providerSyncSettings = getProviderSyncSettings(activeProfile)
                val settings = activeProfile.settings
                val cwProviders = buildSet {
                    if (providerSyncSettings.trakt?.continueWatching == true) add(ListProvider.TRAKT)
                    if (providerSyncSettings.mdblist?.continueWatching == true) add(ListProvider.MDBLIST)
                    if (providerSyncSettings.simkl?.continueWatching == true) add(ListProvider.SIMKL)
                }
                // Keyed on cwInitialIndex, so the effect runs again whenever the restored position
                // changes.
                LaunchedEffect(cwInitialIndex) {
                    // Enrichment runs over the unfiltered list, so the restored item is found there.
                    val anchor = filteredCwItems.getOrNull(cwInitialIndex)?.let { continueWatchingItems.indexOf(it) } ?: 0
                    // If the restored item is missing from the full list, indexOf yields -1 and
                    // coerceAtLeast(0) turns it into 0. Example: filtered index 2 that sits at
                    // position 5 in the full list requests enrichment up to 6.
                    resolvedLibraryViewModel.requestCwEnrichmentUpTo(anchor.coerceAtLeast(0) + 1)
                }
                val cwTitle = stringResource(R.string.board_continue_watching)
                // Quick settings exist only when a SettingsViewModel is supplied; otherwise the
                // row gets null.
                val cwQuickSettings = if (settingsViewModel == null) null
                else continueWatchingQuickSettings(settings, settingsViewModel)
                // On focus, the hero gets the item, plus its episode video only when
                // showEpisodeInfoInHero is on. Enrichment is requested up to the item's position
                // in the unfiltered list, or its filtered index if it is not found there. The live
                // state stores the filtered index with the imdbId. Unwatched counts are replaced
                // by an empty map when showUnwatchedCount is off. Long press opens details by type
                // and imdbId.
                ContinueWatchingRow(
                    items = filteredCwItems,
                    onItemFocused = { item, itemIndex ->
                        val video = if (activeProfile.settings.showEpisodeInfoInHero) cwEpisodeVideos.value[item.imdbId] else null
                        viewModel.setFocusedItem(item.toMetaPreview(), video)
                        resolvedLibraryViewModel.requestCwEnrichmentUpTo(
                            continueWatchingItems.indexOfFirst { it.imdbId == item.imdbId }.takeIf { it >= 0 } ?: itemIndex
                        )
                        onUpdateLiveState(index, row.rowId, itemIndex, item.imdbId)
                    },
                    onItemClick = { item -> onContinueWatchingItemClick(item) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { fs -> if (fs.hasFocus) focusedRowId.value = row.rowId },
                    title = cwTitle,
                    itemBackgrounds = cwBackgrounds.value,
                    episodeStills = cwEpisodeStills.value,
                    nextEpisodeNames = cwNames.value,
                    episodeVideos = cwEpisodeVideos.value,
                    showEpisodeThumbnails = settings.showEpisodeThumbnails,
                    episodeReleasedAt = cwEpisodeReleasedAt.value,
                    bingeGroupNewSeason = cwNewSeasonIds.value,
                    bingeGroupNewSeries = cwSeriesPremiereIds.value,
                    unwatchedCounts = if (settings.showUnwatchedCount) cwUnwatchedCounts.value else emptyMap(),
                    isFocused = isRowFocused,
                    contentFocusRequester = if (isRowFocused) contentFocusRequester else null,
                    activeIndex = cwInitialIndex,
                    onItemLongPress = { item -> onOpenDetails(item.type, item.imdbId, item.name) },
                    syncProviders = cwProviders,
                    providerSyncSettings = getProviderSyncSettings(activeProfile),
                    backScrollsToRowStart = settings.backScrollsToRowStart,
                    quickSettings = cwQuickSettings,
                    focusedItemId = filteredCwItems.getOrNull(cwInitialIndex)?.imdbId,
                )
            }

            is BoardRow.UpcomingEpisodes -> {
                // Reading the State here subscribes this row to upcoming-item updates.
                val upcomingData = upcomingItems.value
                // Items are matched by itemId and get no load-more hooks.
                val filteredUpcomingItems = rememberAgeFiltered(
                    items = upcomingData,
                    onLoadMore = null,
                    isLoadMoreInFlight = false,
                    hasMoreItems = false,
                    idOf = { it.itemId },
                )
                // Stored under the fixed key "upcoming_episodes", while updates are reported with
                // row.rowId.
                val upcomingFocusedId = boardLiveState.value.posterItemIds["upcoming_episodes"]
                val upcomingPosterIndex = boardLiveState.value.posterIndices["upcoming_episodes"]
                // Prefer the stored item id; fall back to the stored index.
                val upcomingActiveIndex = remember(upcomingFocusedId, upcomingPosterIndex, filteredUpcomingItems) {
                    val fromId = if (upcomingFocusedId == null) -1
                    else filteredUpcomingItems.indexOfFirst { it.itemId == upcomingFocusedId }
                    // Unlike continue watching, a missing id falls back to the stored index.
                    // Example: stored index 9 with 5 items clamps to 4. An empty list gives
                    // lastIndex -1, which is raised to 0, so coerceIn(0, 0) returns 0.
                    if (fromId >= 0) fromId
                    else upcomingPosterIndex?.coerceIn(0, (filteredUpcomingItems.lastIndex).coerceAtLeast(0)) ?: 0
                }
                val backScrollsToRowStartUp = activeProfile.settings.backScrollsToRowStart
                // Built inside the composition because stringResource is composable; the result is
                // null when there is no SettingsViewModel.
                val quickSettingsUp = if (settingsViewModel == null) null else {
                    val settings = activeProfile.settings
                    val rowTitle = stringResource(R.string.board_upcoming_episodes)
                    val episodesLabel = stringResource(R.string.settings_upcoming_schedule_episodes)
                    // The options follow the enum's declared order, each labelled from its own
                    // string resource.
                    val episodesOptions = UpcomingScheduleEpisodes.entries.map { option ->
                        PickerOption(option.id, stringResource(option.labelRes))
                    }
                    // Bound to the profile's current upcomingScheduleEpisodes value and written
                    // back through setUpcomingScheduleEpisodes.
                    val episodesPick = QuickSettingRow.Pick(
                        "upcoming_episodes", episodesLabel, settings.upcomingScheduleEpisodes,
                        episodesOptions, settingsViewModel::setUpcomingScheduleEpisodes
                    )
                    val todayLabel = stringResource(R.string.settings_today_episode_shows_in)
                    val todayOptions = TodayEpisodeShowsIn.entries.map { option ->
                        PickerOption(option.id, stringResource(option.labelRes))
                    }
                    // Bound to todayEpisodeShowsIn and written back through
                    // setTodayEpisodeShowsIn.
                    val todayPick = QuickSettingRow.Pick(
                        "today_episode", todayLabel, settings.todayEpisodeShowsIn,
                        todayOptions, settingsViewModel::setTodayEpisodeShowsIn
                    )
                    val detailsLabel = stringResource(R.string.quick_settings_episode_details)
                    // Flips showEpisodeInfoInHero, the same flag that decides whether focused
                    // items send their episode video to the hero.
                    val detailsToggle = QuickSettingRow.Toggle(
                        "episode_details", detailsLabel, null,
                        settings.showEpisodeInfoInHero, settingsViewModel::setShowEpisodeInfoInHero
                    )
                    // One section with no header holds the two pickers and the toggle, under the
                    // row's title.
                    RowQuickSettings(
                        rowTitle,
                        listOf(QuickSettingsSection(null, listOf(episodesPick, todayPick, detailsToggle))),
                    )
                }
                // The row passes title = null, and both click and long press open details for the
                // underlying library item. On focus, the episode video goes to the hero only when
                // showEpisodeInfoInHero is on.
                UpcomingEpisodesRow(
                    items = filteredUpcomingItems,
                    onItemFocused = { item, itemIndex ->
                        viewModel.setFocusedItem(item.libraryItem.toMetaPreview(), if (activeProfile.settings.showEpisodeInfoInHero) item.episodeVideo else null)
                        onUpdateLiveState(index, row.rowId, itemIndex, item.itemId)
                    },
                    onItemClick = { item -> onOpenDetails(item.libraryItem.type, item.libraryItem.imdbId, item.libraryItem.name) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { fs -> if (fs.hasFocus) focusedRowId.value = row.rowId },
                    title = null,
                    isRowFocused = isRowFocused,
                    contentFocusRequester = if (isRowFocused) contentFocusRequester else null,
                    initialFocusTarget = upcomingActiveIndex,
                    onItemLongPress = { item -> onOpenDetails(item.libraryItem.type, item.libraryItem.imdbId, item.libraryItem.name) },
                    backScrollsToRowStart = backScrollsToRowStartUp,
                    providerSyncSettings = getProviderSyncSettings(activeProfile),
                    rowQuickSettings = quickSettingsUp,
                )
            }

            is BoardRow.Catalog -> {
                // Catalog rows are keyed by state.rowKey for stored focus, paging and live-state
                // updates, but focusedRowId still receives row.rowId.
                val state = row.state
                // Paging flags and the loadMore hook are forwarded so filtering can ask for more
                // items when too few remain.
                val displayedItems = rememberAgeFiltered(
                    items = state.items,
                    onLoadMore = { viewModel.loadMore(state.rowKey) },
                    isLoadMoreInFlight = state.isLoadingMore,
                    hasMoreItems = state.hasMoreItems,
                    idOf = { it.id },
                )
                // Prefer the stored item id; fall back to the stored index.
                val catalogFocusedId = boardLiveState.value.posterItemIds[state.rowKey]
                val catalogPosterIndex = boardLiveState.value.posterIndices[state.rowKey]
                // Examples: stored id found at 4 gives 4; id missing with stored index 12 and 8
                // items gives 7; nothing stored gives 0.
                val focusIndex = remember(catalogFocusedId, catalogPosterIndex, displayedItems) {
                    val fromId = if (catalogFocusedId == null) -1
                    else displayedItems.indexOfFirst { it.id == catalogFocusedId }
                    if (fromId >= 0) fromId
                    else catalogPosterIndex?.coerceIn(0, (displayedItems.lastIndex).coerceAtLeast(0)) ?: 0
                }
                val rowTitle = state.name
                // Only the "watchlist" and "library" sources get the enriched watchlist map and
                // the remove action.
                val isInPlaceSort = state.source == "watchlist" || state.source == "library"
                // Per-row provider badges
                val rowBadgeProvs = rowBadgeProviders(state.source, state.sourceId, getProviderSyncSettings(activeProfile))
                // Passed to PosterRow as isTrakt and decided from source and sourceId alone.
                val isRecommendationRow = isRecommendationFeed(state.source, state.sourceId)

                // Watchlist enrichment map for in-place-sort rows
                val watchlistEntriesMap = if (isInPlaceSort)
                    // The State is read only for in-place-sort rows, so other catalog rows do not
                    // recompose when the enriched map changes.
                    watchlistEnriched.value
                else null

                // The position argument is ignored. A RemoveFromWatchlistAction is built and
                // invoked at once for the item.
                val onRemoveItem: ((MetaPreview, Int) -> Unit)? =
                    if (isInPlaceSort) {
                        { item, _ -> RemoveFromWatchlistAction(item, watchlistActions)() }
                    } else null

                // Unloaded counts as loading, so a row that has not started fetching shows its
                // loading state rather than an empty one.
                val isLoading = state.contentState == ContentState.Loading || state.contentState == ContentState.Unloaded

                // isTraktRecommendation is called on a Watchlist built from sourceId alone, with
                // its other fields set to empty and zero. Items with a null id are skipped when
                // hiding.
                val onRecommendationAction: ((MetaPreview) -> Unit)? =
                    if (state.source == "watchlist" && isTraktRecommendation(Watchlist(state.sourceId, "", 0L, 0L))) {
                        { item -> item.id?.let { resolvedLibraryViewModel.hideTitle(it) } }
                    } else null

                // Holds the item whose list picker is open; null means the drawer is closed. It is
                // remembered per lazy item, so each row keeps its own.
                val listPick = remember { mutableStateOf<MetaPreview?>(null) }
                // activeIndex is forced to 0 whenever filterGeneration is above 0, which overrides
                // the restored focusIndex. The generation is passed on only when media filter
                // chips are shown. emptyText is computed from the item counts before and after
                // filtering. Watchlist toggling opens the list picker through listPick instead of
                // changing the list directly.
                PosterRow(
                    items = displayedItems,
                    onItemFocused = { item, itemIndex ->
                        viewModel.setFocusedItem(item, null)
                        onUpdateLiveState(index, state.rowKey, itemIndex, item.id)
                    },
                    onItemClick = onOpenItem,
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { fs -> if (fs.hasFocus) focusedRowId.value = row.rowId },
                    title = rowTitle,
                    isFocused = isRowFocused,
                    contentFocusRequester = if (isRowFocused) contentFocusRequester else null,
                    activeIndex = if (filterGeneration.intValue > 0) 0 else focusIndex,
                    onRecommendationAction = onRecommendationAction,
                    isTrakt = isRecommendationRow,
                    onLoadMore = { viewModel.loadMore(state.rowKey) },
                    isLoadingMore = state.isLoadingMore,
                    hasMoreItems = state.hasMoreItems,
                    mediaFilterGeneration = if (showMediaFilterChips) filterGeneration.intValue else null,
                    isLoading = isLoading,
                    suffix = rowTitleSuffix,
                    addonBadgeProviders = rowBadgeProvs,
                    providerSyncSettings = getProviderSyncSettings(activeProfile),
                    backScrollsToRowStart = activeProfile.settings.backScrollsToRowStart,
                    emptyText = ageFilteredEmptyText(state.items.size, displayedItems.size, state.isLoadingMore, state.hasMoreItems),
                    onRemoveItem = onRemoveItem,
                    watchlistEntries = watchlistEntriesMap,
                    onWatchlistToggle = { meta -> listPick.value = meta },
                )
                // The menu's Add to watchlist opens the list picker, as the details page's watchlist button does.
                val pick = listPick.value
                // Shown while pick is non-null and cleared on dismiss. It offers no actions, only
                // the list picker, and that picker exists only when the picked item has an id.
                ItemContextDrawer(
                    visible = pick != null,
                    onDismiss = { listPick.value = null },
                    actions = emptyList(),
                    listItem = pick?.id?.let { ListPickerItem(it, pick.type, pick.name, pick.poster, pick.derivedAge) },
                    providerSyncSettings = getProviderSyncSettings(activeProfile),
                    isSingleList = true,
                )
            }

            is BoardRow.Hub -> {
                // For a row whose sourceMeta is not a Hub, the early return leaves invoke and
                // renders nothing for that row.
                val hubMeta = row.state.sourceMeta as? CatalogSourceMeta.Hub ?: return
                val sourceId = row.state.sourceId
                // Prefer the stored item id; fall back to the stored index.
                val catalogFocusedId = boardLiveState.value.posterItemIds[row.state.rowKey]
                val catalogPosterIndex = boardLiveState.value.posterIndices[row.state.rowKey]
                // Hub items are matched by slug, then the same clamped index fallback as the
                // catalog rows applies.
                val focusIndex = remember(catalogFocusedId, catalogPosterIndex, hubMeta.items) {
                    val fromId = if (catalogFocusedId == null) -1
                    else hubMeta.items.indexOfFirst { it.slug == catalogFocusedId }
                    if (fromId >= 0) fromId
                    else catalogPosterIndex?.coerceIn(0, hubMeta.items.lastIndex.coerceAtLeast(0)) ?: 0
                }
                // Clicking passes the source id, the item and the hub's presetOrder. Focus updates
                // only the live state and does not set a hero item. A tileShape of "poster" picks
                // Poster tiles; any other value, including an unknown one, picks Landscape.
                HubRow(
                    name = row.state.name,
                    sourceId = sourceId,
                    items = hubMeta.items,
                    onItemClick = { item -> onOpenHubDetail(sourceId, item, hubMeta.presetOrder) },
                    onItemFocused = { item, itemIndex ->
                        onUpdateLiveState(index, row.state.rowKey, itemIndex, item.slug)
                    },
                    isFocused = isRowFocused,
                    contentFocusRequester = if (isRowFocused) contentFocusRequester else null,
                    activeIndex = focusIndex,
                    modifier = Modifier.fillMaxWidth()
                        .onFocusChanged { fs -> if (fs.hasFocus) focusedRowId.value = row.rowId },
                    backScrollsToRowStart = activeProfile.settings.backScrollsToRowStart,
                    tileShape = if (hubMeta.tileShape == "poster") HubTileShape.Poster else HubTileShape.Landscape,
                )
            }

            is BoardRow.SavedCollections -> {
                // Reading the State subscribes the row to updates of the collection list.
                val cols0 = savedCollections.value
                // The result is sorted by lower-cased name. With sort "random", the sorted copy is
                // then shuffled, and the remembered order stays stable until the list, the sort or
                // the row id changes.
                val sortedCollections = remember(savedCollections.value, row.state.sort, row.rowId) {
                    val sorted = cols0.sortedWith(compareBy { it.name.lowercase() }).toMutableList()
                    if (row.state.sort == "random") Collections.shuffle(sorted)
                    sorted
                }
                // Stored focus is keyed by row.rowId, the same key used when reporting focus.
                val collFocusedId = boardLiveState.value.posterItemIds[row.rowId]
                val collPosterIndex = boardLiveState.value.posterIndices[row.rowId]
                // Collections are matched by their TMDB id as a string, because the live state
                // stores string ids.
                val focusIndex = remember(collFocusedId, collPosterIndex, sortedCollections) {
                    val fromId = if (collFocusedId == null) -1
                    else sortedCollections.indexOfFirst { it.collectionTmdbId.toString() == collFocusedId }
                    if (fromId >= 0) fromId
                    else collPosterIndex?.coerceIn(0, (sortedCollections.lastIndex).coerceAtLeast(0)) ?: 0
                }
                // On focus, a MetaPreview of type "collection" is built from the collection's id,
                // name, poster, backdrop and overview so the hero can show it. Opening passes the
                // type "collection" to onOpenDetails.
                SavedCollectionsRow(
                    collections = sortedCollections,
                    rowTitle = row.state.name,
                    rowId = row.rowId,
                    isFocused = isRowFocused,
                    activeIndex = focusIndex,
                    contentFocusRequester = if (isRowFocused) contentFocusRequester else null,
                    backScrollsToRowStart = activeProfile.settings.backScrollsToRowStart,
                    onItemFocused = { collection, itemIndex ->
                        viewModel.setFocusedItem(MetaPreview(id = collection.collectionTmdbId.toString(), type = "collection", name = collection.name, poster = collection.poster, background = collection.backdrop, description = collection.overview), null)
                        onUpdateLiveState(index, row.rowId, itemIndex, collection.collectionTmdbId.toString())
                    },
                    onOpenCollection = { collection ->
                        onOpenDetails("collection", collection.collectionTmdbId.toString(), collection.name)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { fs -> if (fs.hasFocus) focusedRowId.value = row.rowId },
                )
            }
        }
    }
}

/**
 * The board's row list: a lazy column with one [BoardRowContent] item per board row, keyed by row
 * id. A row that takes focus becomes the active row, and the board counts as focused while any
 * row holds focus.
 */
@Composable
fun BoardRowsContent(
    showTypeChips: Boolean,
    glideController: HorizontalGlideController,
    listState: LazyListState,
    boardRows: List<BoardRow>,
    continueWatchingItems: List<LibraryItem>,
    liveFocusState: ScreenFocusState,
    activeProfile: Profile,
    libraryViewModel: LibraryViewModel,
    cwBackgrounds: Map<String, String>,
    cwEpisodeStills: Map<String, String>,
    cwNames: Map<String, String>,
    cwEpisodeVideos: Map<String, Video>,
    cwEpisodeReleasedAt: Map<String, Long>,
    cwNewSeasonIds: Set<String>,
    cwSeriesPremiereIds: Set<String>,
    cwUnwatchedCounts: Map<String, Int>,
    contentFocusRequester: FocusRequester,
    settingsModel: SettingsViewModel?,
    viewModel: BoardViewModel,
    upcomingItems: List<UpcomingItem>,
    watchlistEnriched: Map<String, MetaPreview>,
    layoutEditMode: Boolean,
    libraryItems: Map<String, LibraryItem>,
    context: Context,
    watchlistActions: WatchlistActions,
    boardTitle: String?,
    onOpenItem: (MetaPreview) -> Unit,
    onOpenDetails: (String, String, String?) -> Unit,
    onContinueWatchingItemClick: (LibraryItem) -> Unit,
    onOpenCatalog: (String, String, String?) -> Unit,
    onOpenHubItem: (String, HubItem, List<String>) -> Unit,
    savedCollections: List<SavedCollection>,
    boardFocused: MutableState<Boolean>,
    chipBandFocused: Boolean,
    activeRowIndex: Int,
    onActiveRowIndexChange: (Int) -> Unit,
    lastScrolledRowIndex: MutableState<Int?>,
    glideResetKey: Int,
    onUpdateLiveState: (Int, String, Int, String?) -> Unit,
) {
    // A single MutableIntState shared by all rows, so a change reaches every catalog row that
    // reads it.
    val filterGeneration = remember { mutableIntStateOf(0) }
    // Overwritten with glideResetKey on every composition. Catalog rows start at index 0 whenever
    // the key is above 0.
    filterGeneration.intValue = glideResetKey
    // Rows write their rowId here when focus enters them.
    val focusedRowId = remember { mutableStateOf<String?>(null) }
    // The constructor arguments are positional and must follow the constructor order.
    // showTypeChips fills showMediaFilterChips, boardTitle fills rowTitleSuffix and onOpenHubItem
    // fills onOpenHubDetail. rememberUpdatedState keeps the same State object across
    // recompositions while updating its value.
    val rowContent = BoardRowContent(
        boardRows, continueWatchingItems, activeProfile, libraryViewModel, contentFocusRequester, settingsModel,
        rememberUpdatedState(cwEpisodeVideos), viewModel, onUpdateLiveState, onOpenItem,
        onContinueWatchingItemClick, onOpenDetails, showTypeChips, boardTitle,
        onOpenHubItem, rememberUpdatedState(activeRowIndex), rememberUpdatedState(liveFocusState),
        rememberUpdatedState(cwBackgrounds), rememberUpdatedState(cwEpisodeStills), rememberUpdatedState(cwNames),
        rememberUpdatedState(cwEpisodeReleasedAt), rememberUpdatedState(cwNewSeasonIds),
        rememberUpdatedState(cwSeriesPremiereIds), rememberUpdatedState(cwUnwatchedCounts), focusedRowId,
        rememberUpdatedState(upcomingItems), rememberUpdatedState(watchlistEnriched), filterGeneration, libraryItems,
        context, watchlistActions, rememberUpdatedState(savedCollections),
    )
    // The top padding is 245dp, plus CHIP_BAND_HEIGHT when type chips are shown. The start padding
    // comes from LocalNavRailPadding. boardFocused is true while any row inside holds focus.
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize()
            .padding(top = if (showTypeChips) 245.dp + CHIP_BAND_HEIGHT else 245.dp, start = LocalNavRailPadding.current)
            .onFocusChanged { boardFocused.value = it.hasFocus },
        verticalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = PaddingValues(bottom = 200.dp),
    ) {
        // Keying by rowId keeps each row's remembered state, such as listPick or a shuffled order,
        // attached to its row when rows move. Row ids must be unique, since LazyColumn rejects
        // duplicate keys.
        items(boardRows.size, key = { boardRows[it].rowId }) { index ->
            Box(
                Modifier.onFocusChanged {
                    // Acts only when focus enters a row other than the current active one, so
                    // moving within a row triggers nothing.
                    if (it.hasFocus && index != activeRowIndex) {
                        // lastScrolledRowIndex is cleared before the active index changes.
                        lastScrolledRowIndex.value = null
                        onActiveRowIndexChange(index)
                    }
                },
            ) {
                // The item scope is passed through so BoardRowContent renders inside this Box.
                rowContent(this@items, index)
            }
        }
    }
}
