/*
 * Draws a TV board screen: a hero backdrop and info block for the focused title, an optional band
 * of type chips with a layout settings icon, and a vertical list of rows drawn by
 * BoardRowsContent. Rows come from BoardViewModel's uiState, with continue-watching and
 * upcoming-episode rows from LibraryViewModel placed ahead of them. FocusStateViewModel supplies
 * the saved focus and receives live focus updates, but only for the root board or a hub detail.
 * The row index in focus, held here as activeRowIndex, is shared by the key handler, the vertical
 * glide controller, the scroll effects and BoardRowsContent. The focus state has to be restored
 * before activeRowIndex is first set, because that first value is read from it.
 */
package app.selvivia.androidtv.ui.screens.board

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import app.selvivia.androidtv.ui.LayoutSwapAnchor
import androidx.compose.runtime.rememberUpdatedState
import app.selvivia.androidtv.ui.focus.verticalGlideLimit
import app.selvivia.androidtv.ui.focus.GlideDirection
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.hasStreamAddon
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.ScreenFocusState
import app.selvivia.androidtv.ui.components.FilterChipRow
import app.selvivia.androidtv.ui.components.GlassErrorBanner
import app.selvivia.androidtv.ui.components.HeroCommitGate
import app.selvivia.androidtv.ui.components.LayoutSettingsDrawer
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.components.ListHeroBackground
import app.selvivia.androidtv.ui.components.ListHeroContentBlock
import app.selvivia.androidtv.ui.components.NoCatalogsPanel
import app.selvivia.androidtv.ui.components.hasHeroGateFields
import app.selvivia.androidtv.ui.components.rememberRateGatedHero
import app.selvivia.androidtv.ui.focus.LocalColumnGlideActive
import app.selvivia.androidtv.ui.focus.focusTrampoline
import app.selvivia.androidtv.ui.focus.initialFocus
import app.selvivia.androidtv.ui.focus.rememberInitialFocus
import app.selvivia.androidtv.ui.focus.rememberVerticalGlide
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus
import app.selvivia.androidtv.utils.mediaTypeMatchesFilter
import kotlinx.coroutines.launch

/**
 * Height of the chip band under the 245dp hero area; the "no titles" message adds it to its top
 * padding when chips are shown.
 */
val CHIP_BAND_HEIGHT = 44.dp

/**
 * A board is the root board when both boardId and hubEnvelope are null, and hubDetailKey makes it
 * a hub detail with its own saved focus. By default, onOpenItem passes an empty string for a
 * missing type or id.
 */
@Composable
fun BoardScreen(
  activeProfile: Profile,
  onOpenDetails: (type: String, id: String, name: String?) -> Unit,
  onOpenItem: (MetaPreview) -> Unit = { onOpenDetails(it.type.orEmpty(), it.id.orEmpty(), it.name) },
  onOpenCatalog: (String, String, String?) -> Unit = { _, _, _ -> },
  onOpenHubItem: (hubType: String, item: HubItem, presetOrder: List<String>) -> Unit = { _, _, _ -> },
  onContinueWatchingItemClick: (LibraryItem) -> Unit = { onOpenDetails(it.type, it.imdbId, it.name) },
  modifier: Modifier = Modifier,
  model: FocusStateViewModel,
  libraryModel: LibraryViewModel? = null,
  settingsModel: SettingsViewModel? = null,
  boardId: Int? = null,
  hubEnvelope: BoardEnvelope? = null,
  hubDetailKey: HubFocusKey? = null,
  focusedInitialPlacement: Boolean = true,
  mediaTypeFilter: String? = null,
  boardTitle: String? = null,
  layoutEditMode: Boolean = false,
  layoutSettingsTarget: LayoutSettingsTarget? = null,
) {
  val context = LocalContext.current
  val libraryItems = LocalLibraryItems.current
  val watchlistActions = LocalWatchlistActions.current
  val containerFactory = rememberSelviViaContainerViewModelFactory()
  val libraryVm = libraryModel ?: viewModel<LibraryViewModel>(factory = containerFactory)
  // viewModel() hands back the instance already held by the current ViewModelStoreOwner, so
  // boardId and layoutEditMode reach the factory only when that instance is first created.
  val viewModel: BoardViewModel = viewModel(factory = BoardScreenViewModelFactory(context, boardId, layoutEditMode))

  val uiState by viewModel.uiState.collectAsStateWithLifecycle()
  val savedCollections by viewModel.savedCollections.collectAsStateWithLifecycle()
  val watchlistEnriched by viewModel.watchlistEnriched.collectAsStateWithLifecycle()
  val streamContinue by libraryVm.continueWatchingItems.collectAsStateWithLifecycle()
  val continueWatchingItems = streamContinue ?: emptyList()
  val cwBackgrounds by libraryVm.cwBackgrounds.collectAsStateWithLifecycle()
  val cwNames by libraryVm.cwNames.collectAsStateWithLifecycle()
  val cwEpisodeReleasedAt by libraryVm.cwEpisodeReleasedAt.collectAsStateWithLifecycle()
  val cwNewSeasonIds by libraryVm.cwNewSeasonIds.collectAsStateWithLifecycle()
  val cwSeriesPremiereIds by libraryVm.cwSeriesPremiereIds.collectAsStateWithLifecycle()
  val cwUnwatchedCounts by libraryVm.cwUnwatchedCounts.collectAsStateWithLifecycle()
  val cwEpisodeVideos by libraryVm.cwEpisodeVideos.collectAsStateWithLifecycle()
  val cwEpisodeStills by libraryVm.cwEpisodeStills.collectAsStateWithLifecycle()
  val upcomingEpisodes by libraryVm.upcomingItems.collectAsStateWithLifecycle()
  val initialFocusContentRequester = LocalContentFocusRequester.current
  val initialFocusState = rememberInitialFocus()
  val navRailPadding = LocalNavRailPadding.current
  // Worked out once, on entry: the hub detail restores its own state, the root board restores the
  // focus saved under "board_focus_state", and any other board starts with an empty
  // ScreenFocusState.
  val boardFocusState: ScreenFocusState =
    remember {
      if (hubDetailKey != null) {
        model.restoreHubDetailState(hubDetailKey.hubType, hubDetailKey.slug, hubDetailKey.presetOrder)
      } else if (boardId == null && hubEnvelope == null) {
        // Root board: restore the saved focus and publish it as the live state.
        val restored = model.savedStateHandle.get<ScreenFocusState>("board_focus_state") ?: ScreenFocusState()
        // Publishing the restored value means that live updates from updateBoardLiveStateGated
        // start from the saved focus, not from an empty one.
        model._boardLiveState.value = restored
        restored
      } else {
        ScreenFocusState()
      }
    }
  // Hub details read their own live flow and every other board reads boardLiveState, though only
  // the root board writes to it.
  val hubDetailLiveState by
    (if (hubDetailKey != null)
      model.getHubDetailLiveState(
        hubDetailKey.hubType,
        hubDetailKey.slug,
        hubDetailKey.presetOrder,
      )
    else model.boardLiveState)
      .collectAsStateWithLifecycle()
  val effectiveIsRoot = boardId == null && hubEnvelope == null

  val showUpcomingEpisodes = activeProfile.settings.showUpcomingEpisodes
  // Despite its name, this flag adds the UpcomingEpisodes row. It needs the root board, the
  // profile setting and at least one upcoming item.
  val showContinueWatchingRow = effectiveIsRoot && showUpcomingEpisodes && upcomingEpisodes.isNotEmpty()
  val hasSavedCollections = savedCollections.isNotEmpty()
  val showStreamContinueWatching = effectiveIsRoot && activeProfile.hasStreamAddon && streamContinue?.isEmpty() != true
  // In edit mode the chips change the view model's filter, so that filter wins over the caller's.
  val effectiveBoardTypeFilter = if (layoutEditMode) uiState.mediaTypeFilter else mediaTypeFilter

  // Fixed rows come first, and each catalog row keeps its index in uiState.rows. Example: with the
  // stream row shown and rows [A: hub with no items, B: loaded and empty, C: still loading], the
  // result is [ContinueWatching, Catalog(2, C)]. Board index 1 then maps to catalog index 2.
  val boardRows: List<BoardRow> =
    remember(uiState.rows, showStreamContinueWatching, showContinueWatchingRow, hasSavedCollections, effectiveBoardTypeFilter) {
      buildList {
        if (showStreamContinueWatching) add(BoardRow.ContinueWatching)
        if (showContinueWatchingRow) add(BoardRow.UpcomingEpisodes)
        uiState.rows.forEachIndexed { index, row ->
          if (!mediaTypeMatchesFilter(row.mediaType, effectiveBoardTypeFilter)) return@forEachIndexed
          // Hub rows need Hub metadata with items. Saved-collection rows need at least one saved
          // collection. Other rows are dropped only when they have loaded with no items.
          when (row.source) {
            "hub" -> {
                val meta = row.sourceMeta as? CatalogSourceMeta.Hub
                if (meta != null && meta.items.isNotEmpty()) add(BoardRow.Hub(index, row))
            }

              "saved_collections" -> if (hasSavedCollections) add(BoardRow.SavedCollections(index, row))
              else ->
                if (row.contentState != ContentState.Loaded || row.items.isNotEmpty()) add(BoardRow.Catalog(index, row))
          }
        }
      }
    }

  // Writes row/poster focus to the hub detail's live state, or to the root board's; other boards keep none.
  fun updateBoardLiveStateGated(rowIndex: Int, rowId: String, posterIndex: Int, itemId: String?) {
    // Hub details keep their focus per hub type, slug and preset order in the focus model.
    if (hubDetailKey != null) {
      model.updateHubDetailLiveState(
        hubDetailKey.hubType,
        hubDetailKey.slug,
        hubDetailKey.presetOrder,
        rowIndex,
        rowId,
        posterIndex,
        itemId,
      )
      return
    }
    if (boardId == null && hubEnvelope == null) {
      val live = model._boardLiveState
      // Only the given row's entries change. Example: with posterIndices {a=3}, a call with ("b",
      // 5, null) gives {a=3, b=5}, and posterItemIds stays as it was because the item id is null.
      live.value =
        live.value.copy(
          activeRowIndex = rowIndex,
          posterIndices = live.value.posterIndices + (rowId to posterIndex),
          posterItemIds =
            if (itemId != null) live.value.posterItemIds + (rowId to itemId) else live.value.posterItemIds,
        )
    }
  }

  // Read by the key handler and used to switch off auto focus for the content while the chips hold
  // focus.
  var chipBandFocused by remember { mutableStateOf(false) }
  val chipBandFocusRequester = remember { FocusRequester() }
  var showLayoutSettings by remember { mutableStateOf(false) }
  val layoutSettingsFocusRequester = remember { FocusRequester() }
  // The restored row is used only if an index was saved, at least one poster index was saved, and
  // the row exists in the rows built so far. Example: a saved index of 4 with three rows starts at
  // 0.
  var activeRowIndex by remember {
    mutableIntStateOf(
      if (boardFocusState.activeRowIndex >= 0 &&
        boardFocusState.posterIndices.isNotEmpty() &&
        boardRows.getOrNull(boardFocusState.activeRowIndex) != null
      ) {
        boardFocusState.activeRowIndex
      } else {
        0
      }
    )
  }
  val anchorRowId =
    remember {
      layoutSettingsTarget
        ?.let { model.consumeLayoutSwapAnchor(it.anchorKey) }
        ?.catalogDefId
        ?.let { "catalog_$it" }
    }
  // The row id the board tries to keep in focus when the row list changes. A layout-swap anchor
  // takes priority over the row at the starting index.
  var savedRowId by
    remember { mutableStateOf(anchorRowId ?: boardRows.getOrNull(activeRowIndex)?.rowId) }

  // The list opens already scrolled to the starting row, so the first frame needs no animation.
  val listState = rememberLazyListState(activeRowIndex.coerceAtLeast(0), 0)

  LaunchedEffect(listState) {
    viewModel.scrollRowInto(listState)
  }

  // Runs again whenever the active profile changes.
  LaunchedEffect(activeProfile.id) { BoardScreenEnvelopeLoader(hubEnvelope, viewModel, 0).run() }
  // Runs again whenever the hub envelope's key changes.
  LaunchedEffect(hubEnvelope?.key) { BoardScreenEnvelopeLoader(hubEnvelope, viewModel, 1).run() }
  LaunchedEffect(mediaTypeFilter) {
    // Outside edit mode the caller's filter drives the rows; in edit mode the chips do.
    if (!layoutEditMode) viewModel.setMediaTypeFilter(mediaTypeFilter)
  }

  // Shared with BoardRowsContent. It lets the effect below skip scrolling to a row that is already
  // in view.
  val lastScrolledRowIndex = remember { mutableStateOf<Int?>(null) }
  // Written by BoardRowsContent and read by the Up-key branch of the key handler.
  val boardFocused = remember { mutableStateOf(false) }
  val programmaticScroll = remember { mutableStateOf(false) }

  // Bring the active row into view whenever it changes.
  LaunchedEffect(activeRowIndex) {
    // Nothing to scroll to when the index is past the end, as it is for an empty board.
    if (activeRowIndex !in boardRows.indices) return@LaunchedEffect
    if (lastScrolledRowIndex.value == activeRowIndex) return@LaunchedEffect
    // A newer activeRowIndex cancels this effect partway through the animation. The finally block
    // still clears the flag, and the index is not recorded.
    programmaticScroll.value = true
    try {
      listState.animateScrollToItem(activeRowIndex)
    } finally {
      programmaticScroll.value = false
    }
    lastScrolledRowIndex.value = activeRowIndex
  }

  // Keep the focused row selected when the row list changes.
  LaunchedEffect(boardRows) {
    // Example: the saved row "catalog_7" was at index 3, and one row before it has since been
    // filtered out. It is now at index 2, so focus moves to 2 and the list jumps there without
    // animating.
    val index = savedRowId?.let { id -> boardRows.indexOfFirst { it.rowId == id } } ?: -1
    if (index >= 0 && index != activeRowIndex) {
      activeRowIndex = index
      listState.scrollToItem(index)
    }
  }

  val lastAppliedFilter = remember { mutableStateOf<String?>(null) }
  val glideResetKey = remember { mutableIntStateOf(0) }

  // A changed type filter restarts the board at its first row.
  LaunchedEffect(effectiveBoardTypeFilter) {
    // The chips, and so this reset, exist only in edit mode.
    if (!layoutEditMode) return@LaunchedEffect
    val previous = lastAppliedFilter.value
    lastAppliedFilter.value = effectiveBoardTypeFilter
    // A null previous value, including the first run, only records the filter, so opening the
    // screen never resets the board.
    if (previous == null || previous == effectiveBoardTypeFilter) return@LaunchedEffect
    activeRowIndex = 0
    savedRowId = boardRows.firstOrNull()?.rowId
    listState.scrollToItem(0)
    // The new key is passed to rememberVerticalGlide and to BoardRowsContent, which restarts the
    // glide after the reset.
    glideResetKey.intValue++
  }

  val scope = rememberCoroutineScope()
  // The glide callback writes verticalStepMs to this gate, and rememberRateGatedHero reads it to
  // hold back hero changes.
  val heroGate = remember { HeroCommitGate() }
  val glideController =
    rememberVerticalGlide(
      listState,
      boardRows.size,
      { index: Int ->
        // A row step holds the hero back a little longer (see rememberRateGatedHero).
        heroGate.verticalStepMs = heroGate.nowMs()
        activeRowIndex = index
        // Saving the row id as well keeps the focused row selected when the boards rows rebuild
        // after a glide step.
        savedRowId = boardRows.getOrNull(index)?.rowId
        // The list scrolls from a coroutine in the composition scope, so the glide callback itself
        // returns at once.
        scope.launch { listState.animateScrollToItem(index) }
      },
      { direction: GlideDirection ->
        // The last row's offset is passed only while that row is visible.
        verticalGlideLimit(
          direction,
          listState.canScrollForward,
          listState.canScrollBackward,
          listState.layoutInfo.visibleItemsInfo.lastOrNull { it.index == boardRows.lastIndex }?.offset,
        )
      },
      glideResetKey.intValue,
    )

  // Keyed on the row id as well, so a different row arriving at the same index also notifies the
  // view model. Only rows backed by a catalog pass their catalog index, and the two fixed rows
  // send nothing.
  LaunchedEffect(activeRowIndex, boardRows.getOrNull(activeRowIndex)?.rowId) {
    when (val row = boardRows.getOrNull(activeRowIndex)) {
      is BoardRow.Catalog -> viewModel.onActiveRowChanged(row.catalogIndex)
      is BoardRow.Hub -> viewModel.onActiveRowChanged(row.catalogIndex)
      is BoardRow.SavedCollections -> viewModel.onActiveRowChanged(row.catalogIndex)
      else -> Unit
    }
  }

  val heroRate = rememberRateGatedHero(uiState.focusedItem, heroGate)
  val showTypeChips = layoutEditMode || (layoutSettingsTarget != null && mediaTypeFilter == null)

  // A preview handler sees keys before the focused children. It acts only on key-down, and a true
  // result consumes the key.
  Box(
    modifier =
      modifier.fillMaxSize().onPreviewKeyEvent { event ->
        if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
        when {
          // Pressing Up on the first row, while the board has focus, moves focus up to the chip
          // band.
          event.key == Key.DirectionUp && showTypeChips && boardFocused.value && activeRowIndex == 0 -> {
            chipBandFocusRequester.requestFocus()
            true
          }
          // Pressing Down from the chips returns focus to the content, but only when there are
          // rows to receive it.
          event.key == Key.DirectionDown && chipBandFocused && boardRows.isNotEmpty() -> {
            initialFocusContentRequester.requestFocus()
            true
          }
          else -> false
        }
      },
    contentAlignment = Alignment.TopStart,
  ) {
    // Invisible focus target that hands initial focus on to the content.
    if (focusedInitialPlacement) {
      Box(
        modifier =
          Modifier.size(1.dp)
            .alpha(0f)
            // Before initialFocus's focusable, so that focus landing there is seen and passed on.
            .focusTrampoline(initialFocusContentRequester)
            .initialFocus(initialFocusState)
      )
    }

    ListHeroBackground(heroRate, modifier = Modifier.fillMaxSize().alpha(1f))
    Box(
      modifier =
        Modifier.align(Alignment.TopStart)
          .fillMaxWidth()
          .height(245.dp)
          .padding(start = navRailPadding + 20.dp, end = 40.dp),
    ) {
      // The info block gets the hero item only once it is enriched or has the fields the gate
      // needs. Otherwise it gets null.
      ListHeroContentBlock(
        meta =
          if (heroRate != null && (heroRate.enriched || hasHeroGateFields(heroRate))) heroRate else null,
        modifier = Modifier.align(Alignment.BottomStart).alpha(1f),
      )
    }

    // The no-catalogs panel appears only on screens with layout settings whose board reports no
    // catalogs.
    val noCatalogsTarget = if (layoutSettingsTarget != null && uiState.noCatalogs) layoutSettingsTarget else null

    // The chip band is left out while that panel shows.
    if (showTypeChips && noCatalogsTarget == null) {
      val typeOptions =
        listOf(
          "movie" to stringResource(R.string.catalog_type_movies),
          "series" to stringResource(R.string.catalog_type_series),
          "mixed" to stringResource(R.string.catalog_type_all),
        )
      Box(
        modifier =
          Modifier.align(Alignment.TopStart)
            .padding(start = navRailPadding + 20.dp, top = 245.dp)
            .height(CHIP_BAND_HEIGHT)
            .onFocusChanged { chipBandFocused = it.hasFocus },
        contentAlignment = Alignment.CenterStart,
      ) {
        val chipOptions = if (layoutEditMode) typeOptions else emptyList()
        // The index is -1 when no option matches the view model's filter, for example when that
        // filter is null.
        val selectedIndex = typeOptions.indexOfFirst { it.first == uiState.mediaTypeFilter }
        FilterChipRow(
          options = chipOptions,
          selectedIndex = selectedIndex,
          onSelect = { _, option -> viewModel.setMediaTypeFilter(option.first) },
          onChipFocused = {},
          focusRequester = chipBandFocusRequester,
          horizontalPadding = 0.dp,
          trailingIcon = if (layoutSettingsTarget != null) Icons.Default.Settings else null,
          onTrailingClick = if (layoutSettingsTarget != null) ({ showLayoutSettings = true }) else null,
          trailingFocusRequester = layoutSettingsFocusRequester,
        )
      }
    }

    // Closing the drawer sends focus back to the settings icon. The second lambda records which
    // row to return to after a layout swap.
    if (showLayoutSettings && layoutSettingsTarget != null) {
      LayoutSettingsDrawer(
        layoutSettingsTarget,
        {
          showLayoutSettings = false
          layoutSettingsFocusRequester.requestFocus()
        },
        {
          // The catalog row in focus is the one to stay on after the layout swap.
          val defId = (boardRows.getOrNull(activeRowIndex) as? BoardRow.Catalog)?.state?.definitionId
          // Only catalog rows give an anchor. From a hub, saved-collection or fixed row, a null
          // anchor is stored.
          model.setLayoutSwapAnchor(layoutSettingsTarget.anchorKey, defId?.let { LayoutSwapAnchor(catalogDefId = it) })
        },
      )
    }

    if (noCatalogsTarget != null) {
      Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        NoCatalogsPanel(noCatalogsTarget)
      }
    }

    // Shown only when rows exist and loading has finished, but the type filter has removed every
    // one of them. It starts below the hero, and below the chips too when they are shown.
    if (uiState.rows.isNotEmpty() && !uiState.isLoading && boardRows.isEmpty()) {
      Box(
        modifier =
          Modifier.align(Alignment.TopStart)
            .padding(top = if (showTypeChips) 245.dp + CHIP_BAND_HEIGHT else 245.dp)
            .fillMaxSize(),
      ) {
        CenteredMessage(
          stringResource(R.string.grid_no_titles),
          MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
        )
      }
    }

    // Auto focus stays off while the chip band holds focus.
    CompositionLocalProvider(
      LocalShouldAutoFocus provides (LocalShouldAutoFocus.current && !chipBandFocused),
      LocalColumnGlideActive provides rememberUpdatedState(glideController.active),
    ) {
      // BoardRowsContent owns row and poster focus. It reports row changes through
      // onActiveRowIndexChange and poster focus through the local updateBoardLiveStateGated.
      BoardRowsContent(
        showTypeChips = showTypeChips,
        glideController = glideController,
        listState = listState,
        boardRows = boardRows,
        continueWatchingItems = continueWatchingItems,
        liveFocusState = hubDetailLiveState,
        activeProfile = activeProfile,
        libraryViewModel = libraryVm,
        cwBackgrounds = cwBackgrounds,
        cwEpisodeStills = cwEpisodeStills,
        cwNames = cwNames,
        cwEpisodeVideos = cwEpisodeVideos,
        cwEpisodeReleasedAt = cwEpisodeReleasedAt,
        cwNewSeasonIds = cwNewSeasonIds,
        cwSeriesPremiereIds = cwSeriesPremiereIds,
        cwUnwatchedCounts = cwUnwatchedCounts,
        contentFocusRequester = initialFocusContentRequester,
        settingsModel = settingsModel,
        viewModel = viewModel,
        upcomingItems = upcomingEpisodes,
        watchlistEnriched = watchlistEnriched,
        layoutEditMode = layoutEditMode,
        libraryItems = libraryItems,
        context = context,
        watchlistActions = watchlistActions,
        boardTitle = boardTitle,
        onOpenItem = onOpenItem,
        onOpenDetails = onOpenDetails,
        onContinueWatchingItemClick = onContinueWatchingItemClick,
        onOpenCatalog = onOpenCatalog,
        onOpenHubItem = onOpenHubItem,
        savedCollections = savedCollections,
        boardFocused = boardFocused,
        chipBandFocused = chipBandFocused,
        activeRowIndex = activeRowIndex,
        onActiveRowIndexChange = { activeRowIndex = it },
        lastScrolledRowIndex = lastScrolledRowIndex,
        glideResetKey = glideResetKey.intValue,
        onUpdateLiveState = ::updateBoardLiveStateGated,
      )
    }

    uiState.error?.let { error ->
      val collectionErrorTitle = stringResource(R.string.collection_error)
      // The banner appears only while uiState holds an error. Its retry and dismiss actions both
      // go to the view model.
      GlassErrorBanner(
        title = collectionErrorTitle,
        message = error,
        onRetry = BoardViewModelAction(viewModel, 0),
        onDismiss = BoardViewModelAction(viewModel, 1),
      )
    }
  }
}

/**
 * With blank text the box still fills its space but draws nothing inside it.
 */
@Composable
fun CenteredMessage(
  text: String,
  color: Color,
) {
  Box(
    modifier = Modifier.fillMaxSize().padding(24.dp),
    contentAlignment = Alignment.Center,
  ) {
    if (text.isNotBlank()) {
      Text(
        text,
        color = color,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyLarge,
      )
    }
  }
}
