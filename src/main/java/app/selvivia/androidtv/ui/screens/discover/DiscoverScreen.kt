/*
 * Builds the Discover screen for a TV layout: chip rows to pick a media type (or a hub item), a
 * catalog and a genre, with a hero area and one horizontal strip of posters or saved collections
 * for the current choice. DiscoverViewModel supplies the catalog state, and the screen sends chip
 * picks, focused items and load-more requests back to it. Focus position is tracked as a row
 * index, where 0 to 2 are the chip rows and 3 is the content strip, and a preview key handler
 * moves between rows on Up and Down. FocusStateViewModel keeps that position under a per-hub or
 * per-screen key, so Back from details or a layout swap can restore it.
 */
package app.selvivia.androidtv.ui.screens.discover

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.getProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.LayoutSwapAnchor
import app.selvivia.androidtv.ui.components.LayoutSettingsChip
import app.selvivia.androidtv.ui.components.LayoutSettingsDrawer
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.hub.HubChipsSource
import app.selvivia.androidtv.ui.ScreenFocusState
import app.selvivia.androidtv.ui.components.FilterChipRow
import app.selvivia.androidtv.ui.components.ListHeroBackground
import app.selvivia.androidtv.ui.components.ListHeroContentBlock
import app.selvivia.androidtv.ui.components.PosterRow
import app.selvivia.androidtv.ui.components.PosterSize
import app.selvivia.androidtv.ui.components.SavedCollectionsRow
import app.selvivia.androidtv.ui.components.ageFilteredEmptyText
import app.selvivia.androidtv.ui.components.hasHeroGateFields
import app.selvivia.androidtv.ui.components.rememberAgeFiltered
import app.selvivia.androidtv.ui.focus.focusTrampoline
import app.selvivia.androidtv.ui.focus.initialFocus
import app.selvivia.androidtv.ui.focus.rememberInitialFocus
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding

/**
 * Orders media type strings by plain lexicographic comparison, so "movie" sorts before "series"
 * and uppercase letters sort before lowercase.
 */
val MEDIA_TYPE_ORDER: Comparator<String> = Comparator { a, b -> a.compareTo(b) }

/**
 * The layoutTarget parameter enables the layout chip and drawer, and its anchor key carries the
 * focused hub item or catalog across a layout swap.
 */
@Composable
fun DiscoverScreen(
    activeProfile: Profile,
    onOpenDetails: (String, String, MetaPreview?) -> Unit,
    modifier: Modifier = Modifier,
    focusStateViewModel: FocusStateViewModel,
    customScreenId: Int? = null,
    hubSource: HubChipsSource? = null,
    layoutTarget: LayoutSettingsTarget? = null,
) {
    val context = LocalContext.current
    // The initializer runs only when no DiscoverViewModel exists for this owner.
    val viewModel: DiscoverViewModel = viewModel {
        // The cast throws if the application context is not SelviViaApplication, because the
        // repositories come from its container.
        val app = context.applicationContext as SelviViaApplication
        val c = app.container
        // mediaFilterEnabled is always true here, and customScreenId and hubSource are captured
        // only when the view model is first created.
        DiscoverViewModel(app, c.catalogRepository, c.metaRepository, c.userSettingsRepository, c.savedCollectionRepository,
            customScreenId, hubSource, mediaFilterEnabled = true)
    }
    // Focus is kept per hub (its fixed item, if any) or per custom screen, like other hub surfaces.
    val focusKey = hubSource?.let { Triple(it.systemKey, it.fixedItem?.slug.orEmpty(), it.presetOrder) }
        ?: Triple("custom_screen", customScreenId.toString(), emptyList())
    // The focus is committed under that key before a title opens, so Back comes back to it.
    val handleOpenDetails: (MetaPreview) -> Unit = {
        focusStateViewModel.commitHubDetailState(focusKey.first, focusKey.second, focusKey.third)
        onOpenDetails(it.type.orEmpty(), it.id.orEmpty(), it)
    }
    // These flows are collected only while the lifecycle is at least STARTED, and each new value
    // recomposes the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val savedCollections by viewModel.savedCollections.collectAsStateWithLifecycle()
    val enrichedPreviews by viewModel.enrichedPreviews.collectAsStateWithLifecycle()
    val navPadding = LocalNavRailPadding.current
    val removeFromWatchlist = LocalWatchlistActions.current.removeFromWatchlist
    var settingsOpen by remember { mutableStateOf(false) }

    // The saved position is read once and kept for the life of this composition, so later live
    // updates do not move the seeds.
    val restoredState = remember { focusStateViewModel.restoreHubDetailState(focusKey.first, focusKey.second, focusKey.third) }

    // Restored filter and focus values are used only when some poster index was saved under this
    // key.
    var hasFilterState by remember { mutableStateOf(restoredState.posterIndices.isNotEmpty()) }

    // A different media type than the one seen on first composition invalidates the restored filter state
    val lastMediaType = remember { state.selectedMediaType?.type }
    if (state.selectedMediaType?.type != lastMediaType && hasFilterState) {
        hasFilterState = false
    }

    // Builds a key for the current filters, for example type "movie", a catalog with source "s"
    // and sourceId "7", and no genre gives "movie|s-7|".
    val filterKey = remember(state.selectedMediaType, state.selectedCatalog, state.selectedGenre) {
        "${state.selectedMediaType?.type ?: ""}|${state.selectedCatalog?.let { "${it.definition.source}-${it.definition.sourceId}" } ?: ""}|${state.selectedGenre ?: ""}"
    }
    // Matching lastFilterKey against filterKey is how the content strip knows whether its saved
    // index still belongs to these filters.
    var lastFilterKey by remember { mutableStateOf<String?>(if (hasFilterState) filterKey else null) }

    // A restored row is clamped to the 0..3 range, and a fresh screen starts on the content row 3.
    var activeRowIndex by remember { mutableIntStateOf(if (hasFilterState) restoredState.activeRowIndex.coerceIn(0, 3) else 3) }
    // These are the last focused chip indices, used only as selection fallbacks when no catalog or
    // genre is selected.
    val lastContentIndex = if (hasFilterState) restoredState.posterIndices["filter_catalog"] ?: 0 else 0
    val lastGridIndex    = if (hasFilterState) restoredState.posterIndices["filter_genre"] ?: 0 else 0

    val typeChipRequester = remember { FocusRequester() }
    val catChipRequester = remember { FocusRequester() }
    val genreChipRequester = remember { FocusRequester() }
    val contentFocusRequester = LocalContentFocusRequester.current
    val initialFocus = rememberInitialFocus()

    // Records the live position (row, tab key, index, optional item id) under the same focus key
    // used for commit and restore.
    fun updateDiscoverLiveStateGated(ri: Int, tabKey: String, index: Int, focusedItemId: String?) =
        focusStateViewModel.updateHubDetailLiveState(focusKey.first, focusKey.second, focusKey.third, ri, tabKey, index, focusedItemId)

    // Runs again whenever the active profile changes, and reloadContent = false is passed on each
    // run.
    LaunchedEffect(activeProfile.id) {
        // A layout swap onto this screen hands on the item or catalog to stay on.
        viewModel.initialize(reloadContent = false, pendingAnchor = layoutTarget?.let { focusStateViewModel.consumeLayoutSwapAnchor(it.anchorKey) })
    }

    // Leave the genre row when its chips disappear
    LaunchedEffect(state.genres, activeRowIndex) {
        // Without this, row 2 would stay active after the genres empty out, and Up/Down would aim
        // at a genre requester that is no longer attached.
        if (activeRowIndex == 2 && state.genres.isEmpty()) {
            activeRowIndex = if (state.catalogs.isNotEmpty()) 1 else 0
        }
    }

    // Row availability drives maxRow: with genres it is 2, with only catalogs 1, otherwise 0.
    val hasGenreRow = state.genres.isNotEmpty()
    val hasCatalogRow = state.catalogs.isNotEmpty()
    val isSavedCollections = state.selectedCatalog?.definition?.source == "saved_collections"
    // Saved collections count as content even when state.items is empty.
    val hasContent = state.items.isNotEmpty() || (isSavedCollections && savedCollections.isNotEmpty())
    val maxRow = if (hasGenreRow) 2 else if (hasCatalogRow) 1 else 0

    // Preview handling sees keys before the chips and posters, so row changes are decided here
    // first; only KeyDown events are handled.
    Box(modifier = modifier.fillMaxSize().onPreviewKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        when {
            event.key == Key.DirectionDown -> {
                // Moves to the next chip row and consumes the key, so focus goes to that row's
                // chip and not to wherever default search would lead.
                if (activeRowIndex < maxRow) {
                    requestFocusForFilterRow(activeRowIndex + 1, typeChipRequester, catChipRequester, genreChipRequester)
                    activeRowIndex++
                    true
                } else if (activeRowIndex <= 2 && hasContent) {
                    activeRowIndex = 3
                    false
                } else {
                    false
                }
            }
            event.key == Key.DirectionUp -> {
                if (activeRowIndex > 0) {
                    // From content, Up jumps to the lowest chip row that exists, for example to 1
                    // when there are catalogs but no genres.
                    val target = if (activeRowIndex == 3) maxRow else activeRowIndex - 1
                    requestFocusForFilterRow(target, typeChipRequester, catChipRequester, genreChipRequester)
                    activeRowIndex = target
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }, contentAlignment = Alignment.TopStart) {
        // Hidden focus anchor that takes the initial focus and hands it on to the content
        Box(modifier = Modifier.size(1.dp).alpha(0f).focusTrampoline(contentFocusRequester).initialFocus(initialFocus))

        // Backdrop
        ListHeroBackground(preview = state.focusedItem, modifier = Modifier.fillMaxSize())

        // Hero area
        Box(modifier = Modifier.align(Alignment.TopStart).fillMaxWidth().height(215.dp).padding(start = navPadding + 20.dp, end = 40.dp), contentAlignment = Alignment.TopStart) {
            // The hero shows an item only once it is enriched or already has the fields
            // hasHeroGateFields checks; otherwise it gets null.
            val focusedItem = state.focusedItem?.takeIf { it.enriched || hasHeroGateFields(it) }
            ListHeroContentBlock(meta = focusedItem, modifier = Modifier.align(Alignment.BottomStart))
        }

        // Filter rows
        // A hub's screen has no media types: its items (unless it has a fixed one) take the type
        // row's place.
        val hubItemsRow = hubSource != null && hubSource.fixedItem == null && state.hubItems.isNotEmpty()
        // The filter column is drawn if there is any chip row or a layout target, so the layout
        // chip can appear even with no filters.
        if (state.mediaTypes.isNotEmpty() || hubItemsRow || hasCatalogRow || layoutTarget != null) {
            Column(modifier = Modifier.align(Alignment.TopStart).padding(top = 225.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                if (layoutTarget != null) {
                    LayoutSettingsChip(onClick = { settingsOpen = true }, modifier = Modifier.padding(start = navPadding + 20.dp))
                }
                // indexOf gives -1 when the selected type is not in the list.
                val typeChipSelected = state.mediaTypes.indexOf(state.selectedMediaType)
                // Hub items replace the media type row, and the row whose index is active takes
                // the shell's content requester so outer focus lands on it.
                if (hubItemsRow) {
                    FilterChipRow(
                        options = state.hubItems,
                        selectedIndex = state.selectedHubItemIndex,
                        onSelect = { index, _ -> viewModel.selectHubItem(index) },
                        label = { it.name },
                        focusRequester = if (activeRowIndex == 0) contentFocusRequester else typeChipRequester,
                        onChipFocused = { activeRowIndex = 0 },
                    )
                } else if (state.mediaTypes.isNotEmpty()) {
                    // Picking a type goes to applyMediaType, which changes selectedMediaType and
                    // with it filterKey and the catalog row's key.
                    FilterChipRow(
                        options = state.mediaTypes,
                        selectedIndex = typeChipSelected,
                        onSelect = { _, option -> viewModel.applyMediaType(option) },
                        label = { it.displayName(context) },
                        focusRequester = if (activeRowIndex == 0) contentFocusRequester else typeChipRequester,
                        onChipFocused = { activeRowIndex = 0 },
                    )
                }
                // The 8dp gap stays even when no type or hub row is drawn.
                Spacer(Modifier.height(8.dp))
                if (hasCatalogRow) {
                    // Keying on the media type rebuilds the catalog chips for each type, so no
                    // chip state carries over from the previous type.
                    key(state.selectedMediaType) {
                        // When the selected catalog is not in the list, the selection falls back
                        // to the last focused catalog chip index.
                        val catChipSelected = state.catalogs.indexOf(state.selectedCatalog)
                        FilterChipRow(
                            options = state.catalogs,
                            selectedIndex = if (catChipSelected >= 0) catChipSelected else lastContentIndex,
                            onSelect = { _, option -> viewModel.selectCatalog(option) },
                            label = catalogLabel,
                            focusRequester = if (activeRowIndex == 1) contentFocusRequester else catChipRequester,
                            onChipFocused = { index ->
                                activeRowIndex = 1
                                lastFilterKey = filterKey
                                updateDiscoverLiveStateGated(1, "filter_catalog", index, null)
                            },
                        )
                    }
                    // This gap exists only when the catalog row exists.
                    Spacer(Modifier.height(8.dp))
                }
                if (hasGenreRow) {
                    // The value is clamped to 0 so a missing genre never gives -1, and it is used
                    // only when a genre is selected; otherwise the last focused genre index is
                    // shown.
                    val genreChipSelected = state.genres.indexOf(state.selectedGenre).coerceAtLeast(0)
                    // The genre chips are rebuilt for each selected catalog.
                    key(state.selectedCatalog) {
                        FilterChipRow(
                            options = state.genres,
                            selectedIndex = if (state.selectedGenre != null) genreChipSelected else lastGridIndex,
                            onSelect = { _, genre -> viewModel.selectGenre(genre) },
                            label = stringIdentity,
                            focusRequester = if (activeRowIndex == 2) contentFocusRequester else genreChipRequester,
                            onChipFocused = { index ->
                                activeRowIndex = 2
                                lastFilterKey = filterKey
                                updateDiscoverLiveStateGated(2, "filter_genre", index, null)
                            },
                        )
                    }
                }
            }
        }

        // Poster strip, shifted down by 1.5× the poster width difference from the standard size
        val settings = activeProfile.settings
        // Shifts the strip by 1.5 times the width difference: a poster 20dp wider than standard
        // moves it 30dp down, and a narrower one moves it up.
        val posterSize = PosterSize.fromId(settings.posterSize)
        val posterSizeOffset = (posterSize.widthDp - PosterSize.STANDARD.widthDp) * 1.5f
        Column(modifier = Modifier.align(Alignment.BottomStart).offset(y = posterSizeOffset.dp).padding(start = 0.dp, bottom = 10.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The saved collections source takes precedence over items, loading and error states.
            if (isSavedCollections) {
                // Sort defaults to "default" when no catalog is selected; only "random" changes
                // the order.
                val sortMode = state.selectedCatalog?.definition?.sort ?: "default"
                // The key includes mediaType as well, so the same source shown for two types gets
                // distinct rows.
                val catalogKey = state.selectedCatalog?.let { "${it.definition.source}-${it.definition.sourceId}-${it.definition.mediaType}" } ?: "saved_collections"
                // The ordering is remembered so recompositions reuse it until the collections, sort mode or catalog change.
                val displaySavedCollections = remember(savedCollections, sortMode, catalogKey) {
                    // Sorting by TMDB id first gives a stable base, and remember keeps one shuffle
                    // until the collections, sort or catalog change.
                    val base = savedCollections.sortedBy { it.collectionTmdbId }
                    when (sortMode) { "random" -> base.shuffled(); else -> base }
                }
                val savedFocusedItemId = restoredState.posterItemIds["content"]
                val savedFocusedIdx = restoredState.posterIndices["content"]
                // Returns 0 when the filters changed; otherwise the saved collection id is tried
                // first, then the saved index clamped to the list, for example 9 with four
                // collections gives 3 and an empty list gives 0.
                val seedFocusIdx = remember(lastFilterKey == filterKey, savedFocusedItemId, savedFocusedIdx, displaySavedCollections) {
                    if (lastFilterKey != filterKey) return@remember 0
                    if (savedFocusedItemId != null) {
                        val idxByTmdb = displaySavedCollections.indexOfFirst { it.collectionTmdbId.toString() == savedFocusedItemId }
                        if (idxByTmdb >= 0) return@remember idxByTmdb
                    }
                    savedFocusedIdx?.coerceIn(0, (displaySavedCollections.size - 1).coerceAtLeast(0)) ?: 0
                }
                // Focusing a collection sets the content row and records its TMDB id as the item
                // id, which the seeding step matches against.
                SavedCollectionsRow(
                    collections = displaySavedCollections,
                    rowTitle = null,
                    rowId = catalogKey,
                    isFocused = activeRowIndex == 3,
                    activeIndex = seedFocusIdx,
                    contentFocusRequester = contentFocusRequester,
                    backScrollsToRowStart = settings.backScrollsToRowStart,
                    onItemFocused = { collection, index ->
                        activeRowIndex = 3
                        lastFilterKey = filterKey
                        updateDiscoverLiveStateGated(3, "content", index, collection.collectionTmdbId.toString())
                    },
                    onOpenCollection = { onOpenDetails("collection", "ctmdb.${it.collectionTmdbId}", null) },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else if (state.items.isNotEmpty()) {
                // Compared once per composition; any filter change sends the strip back to its
                // first item.
                val isSameFilter = lastFilterKey == filterKey
                // Items are age-filtered before display, and indices from focus and seeding refer
                // to this filtered list, not state.items.
                val filteredItems = rememberAgeFiltered(
                    state.items,
                    LoadMoreAction(viewModel),
                    state.isLoadingMore,
                    state.hasMoreItems,
                    metaPreviewTypeAge,
                )
                val savedFocusedItemId = restoredState.posterItemIds["content"]
                val savedFocusedIdx = restoredState.posterIndices["content"]
                // Looks up the saved item id first so focus survives items moving position, then
                // falls back to the saved index clamped to the filtered size.
                val seedFocusIdx = remember(isSameFilter, savedFocusedItemId, savedFocusedIdx, filteredItems) {
                    if (!isSameFilter) return@remember 0
                    if (savedFocusedItemId != null) { val idx = filteredItems.indexOfFirst { it.id == savedFocusedItemId }; if (idx >= 0) return@remember idx }
                    savedFocusedIdx?.coerceIn(0, (filteredItems.size - 1).coerceAtLeast(0)) ?: 0
                }
                // Only the watchlist source gets a remove action and the enriched watchlist
                // entries.
                val isWatchlist = state.selectedCatalog?.definition?.source == "watchlist"
                // The empty text is built from both counts, so it can tell an empty catalog apart
                // from one whose items were all filtered out.
                val emptyText = ageFilteredEmptyText(state.items.size, filteredItems.size, state.isLoadingMore, state.hasMoreItems)
                // Focusing a poster also updates the view model's focused item, which drives the
                // hero and backdrop.
                PosterRow(
                    items = filteredItems,
                    onItemFocused = { item, index ->
                        activeRowIndex = 3
                        lastFilterKey = filterKey
                        viewModel.setFocusedItem(item)
                        updateDiscoverLiveStateGated(3, "content", index, item.id)
                    },
                    onItemClick = { item -> handleOpenDetails(item) },
                    modifier = Modifier.fillMaxWidth(),
                    title = "",
                    isFocused = activeRowIndex == 3,
                    contentFocusRequester = contentFocusRequester,
                    activeIndex = seedFocusIdx,
                    onLoadMore = LoadMoreAction(viewModel),
                    isLoadingMore = state.isLoadingMore,
                    hasMoreItems = state.hasMoreItems,
                    rowKey = filterKey,
                    providerSyncSettings = getProviderSyncSettings(activeProfile),
                    backScrollsToRowStart = settings.backScrollsToRowStart,
                    emptyText = emptyText,
                    onRemoveItem = if (isWatchlist) { item, _ -> removeFromWatchlist(item.id.orEmpty()) } else null,
                    watchlistEntries = if (isWatchlist) enrichedPreviews else null,
                )
            } else if (state.isLoadingCatalog) {
                // An empty, unfocused placeholder row is shown while the catalog loads and no
                // items have arrived yet.
                PosterRow(
                    items = emptyList(),
                    onItemClick = { _ -> },
                    modifier = Modifier.fillMaxWidth(),
                    title = "",
                    isFocused = false,
                    isLoading = true,
                )
            } else if (state.catalogError != null) {
                // The delegated state property cannot be smart-cast, so the error is read again
                // with a fallback even after the null check.
                Text(text = state.catalogError ?: "", color = MaterialTheme.colorScheme.error)
            }
        }

        // Loading indicator
        if (state.isLoading) {
            // The loading text is centered over the screen and does not replace the other content.
            Text(
                text = stringResource(R.string.loading),
                style = MaterialTheme.typography.titleMedium,
                color = Color.White.copy(alpha = 0.7f),
                modifier = Modifier.align(Alignment.Center),
            )
        }

        // The drawer opens only with a layout target, matching the chip that sets settingsOpen.
        if (settingsOpen && layoutTarget != null) {
            LayoutSettingsDrawer(
                target = layoutTarget,
                onDismiss = { settingsOpen = false },
                // The applied hub item (a hub without a fixed item), else the selected catalog,
                // is stored under the target's anchor key for the screen that replaces this one.
                onLayoutChanged = {
                    val anchor = if (hubSource != null && hubSource.fixedItem == null) {
                        // getOrNull makes an applied index outside the hub item list give a null
                        // anchor instead of throwing.
                        state.hubItems.getOrNull(state.appliedHubItemIndex)?.let { LayoutSwapAnchor(hubItemSlug = it.slug) }
                    } else {
                        // Without a hub item list the anchor is the selected catalog's definition
                        // id, or null when nothing is selected.
                        state.selectedCatalog?.let { LayoutSwapAnchor(catalogDefId = it.definition.id) }
                    }
                    focusStateViewModel.setLayoutSwapAnchor(layoutTarget.anchorKey, anchor)
                },
            )
        }
    }
}

/**
 * Row indices outside 0..2 do nothing, so content row 3 is left to default focus search.
 */
private fun requestFocusForFilterRow(
    rowIndex: Int,
    typeChipRequester: FocusRequester,
    catChipRequester: FocusRequester,
    genreChipRequester: FocusRequester,
) {
    when (rowIndex) {
        // requestFocus throws when its requester is not attached to a drawn node, for example a
        // row that is not shown, and that failure is ignored here.
        0 -> try { typeChipRequester.requestFocus() } catch (_: Exception) {}
        1 -> try { catChipRequester.requestFocus() } catch (_: Exception) {}
        2 -> try { genreChipRequester.requestFocus() } catch (_: Exception) {}
    }
}

/**
 * Returns the catalogs whose mediaType equals the given type exactly.
 */
fun getCatalogsForType(type: String?, allCatalogs: List<CatalogOption>): List<CatalogOption> =
    if (type.isNullOrBlank()) {
        // A null, empty or whitespace-only type gives no catalogs at all, not every catalog.
        emptyList()
    } else {
        // The filter keeps the input order, and duplicate entries in the input stay duplicated.
        allCatalogs.filter { it.definition.mediaType == type }
    }
