/*
 * Shows a TV catalog screen with a row rail, an optional section rail for sectioned sources, and a
 * poster or hub-card grid for the selected row, plus a side hero for the focused poster.
 * GridScreen reads the view model's uiState and picks a loading, error, empty or content view.
 * GridScreenContent moves focus between the section rail, the row rail, the layout chip and the
 * grid through FocusRequesters and preview key handlers. It writes rail indices, scroll positions
 * and the section-rail flag back to the view model so they survive leaving the screen. Opening an
 * item sets returnToGrid, so the next entry restores grid focus at the stored index instead of
 * taking initial focus.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.HubTileShape
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LayoutSwapAnchor
import app.selvivia.androidtv.ui.LocalPosterContextNavActions
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.PosterContextNavActions
import app.selvivia.androidtv.ui.components.FocusableTextList
import app.selvivia.androidtv.ui.components.HubCardGrid
import app.selvivia.androidtv.ui.components.LayoutSettingsChip
import app.selvivia.androidtv.ui.components.LayoutSettingsDrawer
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget.Kind
import app.selvivia.androidtv.ui.components.NoCatalogsPanel
import app.selvivia.androidtv.ui.components.PosterContextMenuHost
import app.selvivia.androidtv.ui.components.PosterGrid
import app.selvivia.androidtv.ui.components.ProviderAwareTitle
import app.selvivia.androidtv.ui.components.SectionRail
import app.selvivia.androidtv.ui.components.SideHero
import app.selvivia.androidtv.ui.components.ageFilteredEmptyText
import app.selvivia.androidtv.ui.components.hasHeroGateFields
import app.selvivia.androidtv.ui.components.isSelectKey
import app.selvivia.androidtv.ui.components.rememberAgeFiltered
import app.selvivia.androidtv.domain.model.rowBadgeProviders
import app.selvivia.androidtv.ui.focus.focusTrampoline
import app.selvivia.androidtv.ui.focus.initialFocus
import app.selvivia.androidtv.utils.isRecommendationFeed
import app.selvivia.androidtv.ui.focus.rememberInitialFocus
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailHidden
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** Width of the catalog rail column. */
val RAIL_WIDTH = 190.dp

/** Gap from the drawer's right edge to the leftmost rail. */
val RAIL_START_INSET = 24.dp

/** Gap between the rail and the results heading/grid. */
val RESULTS_GAP = 8.dp

/** Width of the section rail on a sectioned screen. */
val SECTION_RAIL_WIDTH = 140.dp

/** Horizontal footprint of the section rail; the rest of the screen shifts by this amount while it shows. */
val SECTION_RAIL_TOTAL = SECTION_RAIL_WIDTH + RESULTS_GAP

/** Dimmed tint for the secondary heading title. */
val RAIL_TITLE_TINT = Color.White.copy(alpha = 0.5f)

/**
 * Fills the available space with 24 dp of padding and centres one line of themed body text; the
 * loading, error and empty branches below use it.
 */
@Composable
fun CenteredMessage(text: String, color: Color) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = color,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * A grid of media fed by [source]. Loading, error and empty states are shown centered; with a
 * [target] an empty result shows a [NoCatalogsPanel] prompt instead of the plain message.
 */
@Composable
fun GridScreen(
    source: GridScreenSource,
    onOpenDetails: (String, String, MetaPreview?) -> Unit,
    onOpenPerson: (String) -> Unit,
    modifier: Modifier = Modifier,
    providerSettings: ProviderSyncSettings,
    onOpenHubItem: ((CatalogDefinition, CatalogSourceMeta.Hub?, HubItem) -> Unit)? = null,
    target: LayoutSettingsTarget?,
    isRoot: Boolean = true,
    focusState: FocusStateViewModel,
) {
    // The cast throws if the application class is not SelviViaApplication.
    val container = (LocalContext.current.applicationContext as SelviViaApplication).container
    // The initializer runs only when the current ViewModelStoreOwner has no GridScreenViewModel
    // yet, so a later change to source or isRoot does not reach a view model that already exists.
    val gridViewModel: GridScreenViewModel = viewModel { GridScreenViewModel(source, container, isRoot) }
    // Collection pauses while the lifecycle is below STARTED, so the branches below redraw only
    // while the screen is visible.
    val uiState by gridViewModel.uiState.collectAsStateWithLifecycle()
    val contentFocusRequester = LocalContentFocusRequester.current
    // Passed to the invisible focus box below, and only when the screen is not returning to the
    // grid.
    val initialFocusState = rememberInitialFocus()

    // Read once: true when coming back to the grid from a screen opened from it.
    val returnToGrid = remember {
        // The flag is read and cleared inside remember, so it is consumed once per entry into
        // composition. Recompositions keep the captured value, and the next entry sees false
        // unless a hub click or a context-menu navigation sets it again.
        val pending = gridViewModel.returnToGrid
        gridViewModel.returnToGrid = false
        pending
    }
    val layoutSwapAnchor: LayoutSwapAnchor? = remember {
        // Taken once per entry and only when a target exists; the drawer's third callback stores
        // the anchor under the same key.
        if (target != null) focusState.consumeLayoutSwapAnchor(target.anchorKey) else null
    }
    LaunchedEffect(Unit) {
        // Runs once per entry, with a null anchor when there is no target or nothing was stored.
        gridViewModel.restoreLayoutSwapAnchor(layoutSwapAnchor)
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // Invisible focus target that takes the initial focus and forwards it into the content.
        Box(
            Modifier
                .size(1.dp)
                .alpha(0f)
                .then(if (!returnToGrid) Modifier.initialFocus(initialFocusState) else Modifier)
                .focusTrampoline(contentFocusRequester)
                .focusable()
        )

        // Copied to a local so the smart cast to non-null works in the branch that shows it.
        val specError = uiState.specError
        // Only a Sectioned source has a title; the title decides which of the two empty-state
        // branches can apply.
        val title = (source as? GridScreenSource.Sectioned)?.title

        // Branches are checked top-down: loading beats error and error beats empty. With
        // specLoading true and specError also set, only the spinner shows.
        when {
            uiState.specLoading -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = Color.White,
                    strokeWidth = 3.dp,
                )
            }

            specError != null -> CenteredMessage(
                text = specError,
                color = MaterialTheme.colorScheme.error,
            )

            // A non-sectioned source with no rows shows the no-catalogs prompt for any target
            // kind, and the plain message without a target.
            title == null && uiState.specRowsEmpty -> {
                if (target != null) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) { NoCatalogsPanel(target) }
                } else {
                    CenteredMessage(
                        text = stringResource(R.string.grid_nothing_here),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    )
                }
            }

            // A sectioned source with no section labels shows the prompt only for a Hub-kind
            // target; every other case gets the plain message.
            title != null && uiState.sectionLabels.isEmpty() -> if (target != null && target.kind == Kind.Hub) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { NoCatalogsPanel(target, isHubScreen = true) }
            } else {
                CenteredMessage(
                    text = stringResource(R.string.grid_nothing_here),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                )
            }

            else -> GridScreenContent(
                sectionTitle = title,
                state = uiState,
                viewModel = gridViewModel,
                returnToGrid = returnToGrid,
                onOpenDetails = onOpenDetails,
                onOpenPerson = onOpenPerson,
                providerSettings = providerSettings,
                onOpenHubItem = onOpenHubItem,
                target = target,
                isRoot = isRoot,
                focusState = focusState,
            )
        }
    }
}

/**
 * Lays out the section rail, row rail, heading and grid, and owns all focus and key routing for
 * them. It also owns the hero debounce, the context menu and the layout drawer. Most focus indices
 * live both in local state and in viewModel fields, so a new composition can restore them.
 */
@Composable
fun GridScreenContent(
    sectionTitle: String?,
    state: GridScreenUiState,
    viewModel: GridScreenViewModel,
    returnToGrid: Boolean,
    onOpenDetails: (String, String, MetaPreview?) -> Unit,
    onOpenPerson: (String) -> Unit,
    providerSettings: ProviderSyncSettings,
    onOpenHubItem: ((CatalogDefinition, CatalogSourceMeta.Hub?, HubItem) -> Unit)?,
    target: LayoutSettingsTarget?,
    isRoot: Boolean,
    focusState: FocusStateViewModel,
) {
    val navRailPadding = LocalNavRailPadding.current
    val contentFocusRequester = LocalContentFocusRequester.current
    val scope = rememberCoroutineScope()
    // Used only as metaOverrides for watchlist and library rows.
    val enrichedPreviews by viewModel.enrichedPreviews.collectAsStateWithLifecycle()
    val backScrollsToRowStart = LocalProfileSettings.current.backScrollsToRowStart
    // A non-null value is the poster whose context menu is open; dismissing the menu sets it back
    // to null.
    var contextMenuItem by remember { mutableStateOf<MetaPreview?>(null) }
    // True while a held key is auto-repeating. The rail and section focus callbacks skip the
    // view-model load during repeats, so holding Down does not load every row it passes. Only the
    // row where the key is released triggers onRowFocused.
    var keyRepeating by remember { mutableStateOf(false) }

    // Starts from the scroll position saved by the collector below.
    val railListState = rememberLazyListState(viewModel.railScrollIndex, viewModel.railScrollOffset)
    // Persists the rail scroll position so it survives leaving the screen.
    LaunchedEffect(railListState) {
        // snapshotFlow emits only when the pair changes, so the view model gets one write per
        // scroll step, not one per frame.
        snapshotFlow { railListState.firstVisibleItemIndex to railListState.firstVisibleItemScrollOffset }
            .collect { (index, offset) ->
                viewModel.railScrollIndex = index
                viewModel.railScrollOffset = offset
            }
    }

    val rows = state.rows
    val headingTitle = state.title
    val specGeneration = state.specGeneration
    val selectedSectionIndex = state.selectedSectionIndex
    val sectionLabels = state.sectionLabels
    val selectedRowIndex = state.selectedRowIndex
    val gridHubDef = state.gridHubDef
    val rowGeneration = state.rowGeneration

    // Rebuilt when the row count changes, so index i always matches rows[i]; an old list would
    // point at requesters of rows that no longer exist.
    val railRequesters = remember(rows.size) { List(state.rows.size) { FocusRequester() } }
    // Seeded from the view model and written to both places on each rail focus, so a fresh
    // composition resumes on the same row.
    val railFocusedIndex = remember { mutableIntStateOf(viewModel.railFocusedIndex) }
    val headerRequester = remember { FocusRequester() }
    var layoutDrawerOpen by remember { mutableStateOf(false) }
    val layoutButtonRequester = remember { FocusRequester() }

    // A non-sectioned screen with a single row shows no rail, only the grid.
    val singleRow = sectionTitle == null && state.specRowCount == 1
    // A single hub row also skips the rail-width spacer, so its card grid starts at the rail's
    // left edge.
    val singleHubRow = singleRow && state.rows.firstOrNull()?.source == "hub"
    // Used when the layout drawer closes: on a non-root single-row screen, focus goes back to the
    // content requester rather than the heading chip.
    val focusContentOnDrawerClose = singleRow && !isRoot

    // Returning to the grid starts with the grid focused and its cell restored from
    // viewModel.gridFocusedIndex; otherwise the grid starts unfocused at index 0.
    var gridFocused by remember { mutableStateOf(returnToGrid) }
    val initialGridIndex = remember { if (returnToGrid) viewModel.gridFocusedIndex else 0 }
    var gridFocusArmed by remember { mutableStateOf(returnToGrid) }
    // Set once the grid reports a focused cell. After that, the single-row auto-focus effect no
    // longer pulls focus into the grid.
    var gridEntered by remember { mutableStateOf(false) }
    val gridState = rememberLazyGridState()
    // A queued scroll target for the poster grid; the collector below applies it and resets it to
    // null.
    var pendingGridScroll by remember { mutableStateOf<Int?>(null) }
    // The focused poster reaches the hero once focus has rested 150 ms and scrolling has stopped
    // (250 ms at most); a newer focus cancels the wait.
    var focusedPreview by remember { mutableStateOf<MetaPreview?>(null) }
    // collectLatest cancels the wait for the previous poster. Example: focus moves from A to B
    // within 100 ms, so A's 150 ms delay is cancelled and only B reaches setFocusedItem. A null
    // preview is skipped, so the hero keeps the last item.
    LaunchedEffect(Unit) {
        snapshotFlow { focusedPreview }.collectLatest { preview ->
            if (preview == null) return@collectLatest
            delay(150)
            // withTimeoutOrNull returns null after 250 ms, so a scroll that keeps running delays
            // the hero update but never blocks it.
            withTimeoutOrNull(250) { snapshotFlow { gridState.isScrollInProgress }.first { !it } }
            viewModel.setFocusedItem(preview)
        }
    }
    LaunchedEffect(Unit) {
        // snapshotFlow drops equal consecutive values. Resetting to null after each scroll lets a
        // later request for the same index, such as 0 again, emit once more.
        snapshotFlow { pendingGridScroll }
            .filterNotNull()
            .collect { index ->
                gridState.scrollToItem(index)
                pendingGridScroll = null
            }
    }
    LaunchedEffect(rowGeneration) {
        // A new row generation scrolls the poster grid to the top only when the grid is not
        // focused. A focused grid keeps its position, and the focus callback clears any pending
        // scroll.
        if (!gridFocused) pendingGridScroll = 0
    }

    // Example: a multi-row screen with the poster grid focused shows the hero. The same screen
    // showing a hub card grid does not, because gridHubDef is then non-null.
    val heroVisible = singleRow || (gridFocused && gridHubDef == null)
    val heroProgress by animateFloatAsState(if (heroVisible) 1f else 0f, label = "heroProgress")
    val navRailHidden = LocalNavRailHidden.current
    // Hides the shell's nav rail while the hero shows. onDispose resets it to false before each
    // key change and when the screen leaves, so the rail never stays hidden after this screen.
    DisposableEffect(heroVisible) {
        navRailHidden.value = heroVisible
        onDispose { navRailHidden.value = false }
    }

    val sectionListState = rememberLazyListState()
    // Rebuilt when the label count changes, for the same index-alignment reason as railRequesters.
    val sectionRequesters = remember(sectionLabels.size) { List(sectionLabels.size) { FocusRequester() } }
    var sectionFocusedIndex by remember { mutableIntStateOf(viewModel.sectionFocusedIndex) }
    var sectionRailHidden by remember { mutableStateOf(viewModel.sectionRailHidden) }

    // Keeps the focused rail row in step with the selected row.
    LaunchedEffect(selectedRowIndex) {
        // Reads the latest value from the view model when the key changes. A negative index means
        // no row is selected and leaves focus alone. The list scrolls only when the row is
        // off-screen, so an already visible row causes no jump.
        val index = viewModel.uiState.value.selectedRowIndex
        if (index >= 0) {
            railFocusedIndex.intValue = index
            if (railListState.layoutInfo.visibleItemsInfo.none { it.index == index }) {
                railListState.scrollToItem(index)
            }
        }
    }
    // Keeps the focused section in step with the selected section.
    LaunchedEffect(selectedSectionIndex) {
        // Same rule as the row rail: negative means no section is selected, and the list scrolls
        // only when the section is not visible.
        val index = viewModel.uiState.value.selectedSectionIndex
        if (index >= 0) {
            sectionFocusedIndex = index
            if (sectionListState.layoutInfo.visibleItemsInfo.none { it.index == index }) {
                sectionListState.scrollToItem(index)
            }
        }
    }

    // Seeded with the generation seen on first composition, so the effect's first run returns
    // early and a restored rail position is kept. Only a later spec generation resets the rail to
    // row 0.
    val appliedSpecGeneration = remember { mutableIntStateOf(specGeneration) }
    // A new spec resets the rail to its first row.
    LaunchedEffect(specGeneration) {
        if (appliedSpecGeneration.intValue == state.specGeneration) return@LaunchedEffect
        appliedSpecGeneration.intValue = state.specGeneration
        railFocusedIndex.intValue = 0
        viewModel.railFocusedIndex = 0
        railListState.scrollToItem(0)
    }

    // The grid shows these items, and the focus checks below test their emptiness rather than that
    // of state.gridItems.
    val visibleItems = rememberAgeFiltered(state.gridItems) { it }

    // Refuses when there is nothing to focus: no visible posters and no hub grid. Otherwise it
    // flips gridFocused, which the grid components receive.
    fun focusGrid() {
        if (visibleItems.isEmpty() && state.gridHubDef == null) return
        gridFocused = true
    }

    // Out-of-range indices are ignored. requestFocus throws IllegalStateException for a requester
    // not attached to a composed node. A second failure after scrolling is swallowed by
    // runCatching and leaves focus where it was.
    fun focusRail(index: Int) {
        if (index < 0 || index >= state.rows.size) return
        try {
            railRequesters[index].requestFocus()
        } catch (e: IllegalStateException) {
            // The row is not composed yet: scroll it in, then focus it.
            scope.launch {
                railListState.scrollToItem(index)
                runCatching { railRequesters[index].requestFocus() }
            }
        }
    }

    // Mirrors focusRail for the section list, with the same range guard and the same
    // scroll-then-retry fallback.
    fun focusSection(index: Int) {
        if (index < 0 || index >= state.sectionLabels.size) return
        try {
            sectionRequesters[index].requestFocus()
        } catch (e: IllegalStateException) {
            scope.launch {
                sectionListState.scrollToItem(index)
                runCatching { sectionRequesters[index].requestFocus() }
            }
        }
    }

    // The open state is written to the view model as well as locally, so a returning screen keeps
    // it. Focus goes to the last focused section.
    fun expandSectionRail() {
        sectionRailHidden = false
        viewModel.sectionRailHidden = false
        focusSection(sectionFocusedIndex)
    }

    // Refuses while the spec has no rows or while the selected section differs from the applied
    // one, since the rows for the new section are not in yet. The focus target is then the rail
    // row last focused. With no rows it is the content requester on single-row screens, the rail
    // chip on root screens, and the heading chip otherwise.
    fun collapseSectionRail() {
        if (state.specRowsEmpty || state.selectedSectionIndex != state.appliedSectionIndex) return
        if (state.rows.isEmpty()) {
            val requester = if (singleRow) {
                contentFocusRequester
            } else if (isRoot) {
                headerRequester
            } else {
                layoutButtonRequester
            }
            runCatching { requester.requestFocus() }
        } else {
            focusRail(viewModel.railFocusedIndex)
        }
        sectionRailHidden = true
        viewModel.sectionRailHidden = true
    }

    // railFocusedIndex and sectionRailHidden are not keys, but both are state read at key time, so
    // the handler sees their current values without being rebuilt.
    val railKeyEvent = remember(
        visibleItems, state, railRequesters, scope, railListState, singleRow, contentFocusRequester,
        isRoot, sectionTitle, viewModel, sectionRequesters, sectionListState,
    ) {
        { event: KeyEvent ->
            if (isSelectKey(event.key)) {
                // Center goes into the grid as Right does. Its release is swallowed too, or the
                // row's own click on release (onFocused) would take the grid's focus back.
                if (event.type == KeyEventType.KeyDown) focusGrid()
                // Both down and up of the select key are consumed, as the existing comment
                // explains.
                true
            } else if (event.type != KeyEventType.KeyDown) {
                // Non-down events of other keys pass through to the focused row.
                false
            } else when (event.key) {
                Key.DirectionRight -> {
                    focusGrid()
                    true
                }
                // Left reopens a hidden section rail on sectioned screens; in every other case it
                // falls through to normal focus search.
                Key.DirectionLeft -> if (sectionTitle != null && sectionRailHidden) {
                    expandSectionRail()
                    true
                } else {
                    false
                }
                // Up from the first row jumps to the rail chip. runCatching covers screens with no
                // target, where the chip and its requester are not composed; the key is consumed
                // either way.
                Key.DirectionUp -> if (railFocusedIndex.intValue == 0) {
                    runCatching { headerRequester.requestFocus() }
                    true
                } else {
                    false
                }
                else -> false
            }
        }
    }

    val chipKeyEvent = remember(
        singleRow, visibleItems, state, railRequesters, scope, railListState, sectionTitle, viewModel,
        sectionRequesters, sectionListState,
    ) {
        { event: KeyEvent ->
            if (event.type != KeyEventType.KeyDown) {
                false
            } else when (event.key) {
                Key.DirectionDown -> {
                    // Down from the chip enters the grid on single-row screens, or returns to the
                    // last focused rail row.
                    if (singleRow) focusGrid() else focusRail(railFocusedIndex.intValue)
                    true
                }
                Key.DirectionLeft -> if (sectionTitle != null && sectionRailHidden) {
                    expandSectionRail()
                    true
                } else {
                    false
                }
                else -> false
            }
        }
    }

    val sectionKeyEvent = remember(
        isRoot, state, singleRow, contentFocusRequester, railRequesters, scope, railListState, viewModel,
        sectionRequesters, sectionListState,
    ) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown && (event.key == Key.DirectionRight || isSelectKey(event.key))) {
                // Right or select on a section tries to collapse the rail. The key is consumed
                // even when collapseSectionRail refuses, so focus does not move on its own while
                // rows are still pending.
                collapseSectionRail()
                true
            } else {
                false
            }
        }
    }

    // Back from the grid on a multi-row screen returns focus to the current rail row instead of
    // leaving the screen.
    BackHandler(gridFocused && !singleRow) {
        gridFocused = false
        focusRail(railFocusedIndex.intValue)
    }

    // A single-row screen hands focus straight to the grid once it has something to show.
    LaunchedEffect(singleRow, visibleItems.isNotEmpty(), gridHubDef != null) {
        // Skipped once the user has entered the grid, so a later reload does not pull focus back.
        if (!singleRow || gridEntered) return@LaunchedEffect
        if (visibleItems.isEmpty() && state.gridHubDef == null) return@LaunchedEffect
        gridFocusArmed = true
        gridFocused = true
    }

    // Never enabled together with the grid handler above, since one needs gridFocused and the
    // other needs it false.
    BackHandler(sectionTitle != null && sectionRailHidden && !gridFocused) {
        expandSectionRail()
    }

    // Example: with the section rail open the content slides right by 148 dp (140 + 8); when it is
    // hidden, or on a non-sectioned screen, the target is 0 dp.
    val sectionRailOffset by animateDpAsState(
        if (sectionTitle != null && !sectionRailHidden) SECTION_RAIL_TOTAL else 0.dp,
        label = "sectionRailOffset",
    )
    val sectionRailAlpha by animateFloatAsState(
        if (sectionTitle != null && !sectionRailHidden) 1f else 0f,
        label = "sectionRailAlpha",
    )

    // Layout settings entry, shown atop the rail or, on a single-row screen, in the heading.
    val headerActions: @Composable (Boolean) -> Unit = { inHeading ->
        if (target != null) {
            LayoutSettingsChip(
                onClick = { layoutDrawerOpen = true },
                modifier = Modifier
                    .focusRequester(if (inHeading) layoutButtonRequester else headerRequester)
                    .onPreviewKeyEvent(chipKeyEvent),
            )
        }
    }

    // Sees every key event before the children and never consumes one. repeatCount above 0 on a
    // down event marks auto-repeat, and any up event clears the flag.
    Box(
        Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                keyRepeating = event.type == KeyEventType.KeyDown && event.nativeKeyEvent.repeatCount > 0
                false
            },
    ) {
        if (sectionTitle != null) {
            // The content requester is handed to the section rail only while it is open; otherwise
            // the row rail takes it (see its own argument below).
            SectionRail(
                sectionTitle,
                state.sectionLabels,
                sectionListState,
                sectionRequesters,
                { sectionRailHidden },
                sectionRailOffset,
                SECTION_RAIL_WIDTH,
                { sectionRailAlpha },
                state.appliedSectionIndex,
                if (!sectionRailHidden) contentFocusRequester else null,
                sectionFocusedIndex,
                backScrollsToRowStart,
                { index ->
                    sectionFocusedIndex = index
                    // Focusing a section drops grid focus, and the section load is skipped during
                    // key repeat.
                    gridFocused = false
                    if (!keyRepeating) viewModel.onSectionFocused(index)
                },
                sectionKeyEvent,
                Modifier.padding(start = navRailPadding + RAIL_START_INSET, top = 16.dp),
            )
        }

        // For a sectioned hub target whose applied section has no rows and no error, the rail and
        // heading give way to the no-catalogs prompt.
        val showHubEmpty = sectionTitle != null && state.specRowsEmpty && state.gridError == null &&
            state.appliedSectionIndex == selectedSectionIndex && target != null && target.kind == Kind.Hub

        // The offset follows the animated section-rail footprint, so rail and grid slide together
        // as the section rail opens or closes.
        Row(
            Modifier
                .fillMaxSize()
                .offset { IntOffset(sectionRailOffset.roundToPx(), 0) }
                .padding(start = navRailPadding + RAIL_START_INSET, top = 16.dp),
        ) {
            // Keeps a single poster row's grid at the same x position it would have beside a rail;
            // a single hub row omits this spacer.
            if (!showHubEmpty && singleRow && !singleHubRow) {
                Spacer(Modifier.width(RAIL_WIDTH))
            }
            if (!showHubEmpty && !singleRow) {
                Column(
                    Modifier
                        .width(RAIL_WIDTH)
                        .fillMaxHeight()
                        .padding(bottom = 16.dp)
                        .graphicsLayer { alpha = 1f - heroProgress },
                ) {
                    headerActions(false)
                    // rowBadges is built parallel to rowNames, so index i of each list describes
                    // the same row.
                    val rowNames = state.rows.map { it.name }
                    val rowBadges = state.rows.map {
                        // The list takes badge names; a provider is named by its enum name.
                        rowBadgeProviders(it.source, it.sourceId, providerSettings).mapTo(mutableSetOf()) { provider -> provider.name }
                    }
                    FocusableTextList(
                        rowNames,
                        railListState,
                        railRequesters,
                        { index ->
                            railFocusedIndex.intValue = index
                            // Stored in the view model so the rail position survives; the row load
                            // is skipped during key repeat.
                            viewModel.railFocusedIndex = index
                            gridFocused = false
                            if (!keyRepeating) viewModel.onRowFocused(index)
                        },
                        railKeyEvent,
                        Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        if (sectionTitle != null && !sectionRailHidden) null else contentFocusRequester,
                        railFocusedIndex.intValue,
                        backScrollsToRowStart,
                        state.selectedRowIndex,
                        rowBadges,
                    )
                }
            }

            Column(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(start = RESULTS_GAP),
            ) {
                if (!showHubEmpty) {
                    Row(
                        Modifier.padding(start = 8.dp, end = 8.dp, bottom = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Row(
                            Modifier.height(IntrinsicSize.Min),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // getOrNull turns a negative or stale index into an empty title with
                            // no badges instead of a crash.
                            val selectedRow = state.rows.getOrNull(selectedRowIndex)
                            ProviderAwareTitle(
                                selectedRow?.name ?: "",
                                TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Medium),
                                Color.White,
                                providers = selectedRow?.let {
                                    rowBadgeProviders(it.source, it.sourceId, providerSettings)
                                } ?: emptySet(),
                            )
                            // The secondary title and its 4 dp accent bar show only for a
                            // non-blank heading title.
                            if (!headingTitle.isBlank()) {
                                Spacer(Modifier.width(8.dp))
                                Box(
                                    Modifier
                                        .width(4.dp)
                                        .fillMaxHeight()
                                        .background(MaterialTheme.colorScheme.secondary)
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    text = headingTitle,
                                    color = RAIL_TITLE_TINT,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Medium,
                                )
                            }
                        }
                        // On single-row screens the layout chip sits at the heading's far right,
                        // because there is no rail column to hold it.
                        if (singleRow) {
                            Spacer(Modifier.weight(1f))
                            headerActions(true)
                        }
                    }
                }

                if (showHubEmpty && target != null) {
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        contentAlignment = Alignment.Center,
                    ) { NoCatalogsPanel(target) }
                } else if (gridHubDef != null) {
                    // A tileShape of "poster" gives poster tiles; any other value, or a non-hub
                    // sourceMeta, gives landscape tiles.
                    val hub = gridHubDef.sourceMeta as? CatalogSourceMeta.Hub
                    val shape = if (hub?.tileShape == "poster") HubTileShape.Poster else HubTileShape.Landscape
                    HubCardGrid(
                        gridHubDef.sourceId,
                        hub?.items ?: emptyList(),
                        { item ->
                            viewModel.returnToGrid = true
                            onOpenHubItem?.invoke(gridHubDef, hub, item)
                        },
                        Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        gridFocused,
                        initialGridIndex,
                        { index ->
                            viewModel.gridFocusedIndex = index
                            gridEntered = true
                            gridFocused = true
                        },
                        rowGeneration,
                        if (singleRow) null else railRequesters.getOrNull(railFocusedIndex.intValue),
                        if (singleRow) contentFocusRequester else null,
                        backScrollsToRowStart,
                        shape,
                    )
                } else {
                    val selectedRow = state.rows.getOrNull(selectedRowIndex)
                    // Watchlist and library rows show progress and offer list actions.
                    val isList = selectedRow?.source in setOf("watchlist", "library")
                    // A null from the age filter helper falls back to the generic no-titles text.
                    val emptyText = ageFilteredEmptyText(state.gridItems.size, visibleItems.size)
                        ?: stringResource(R.string.grid_no_titles)
                    PosterGrid(
                        visibleItems,
                        { item -> viewModel.openItem(item, onOpenDetails, onOpenPerson) },
                        { item -> contextMenuItem = item },
                        Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        gridState,
                        gridFocused,
                        initialGridIndex,
                        { index, item ->
                            focusedPreview = item
                            viewModel.gridFocusedIndex = index
                            gridEntered = true
                            gridFocused = true
                            pendingGridScroll = null
                        },
                        rowGeneration,
                        if (singleRow) null else railRequesters.getOrNull(railFocusedIndex.intValue),
                        if (singleRow) contentFocusRequester else null,
                        null,
                        state.gridLoading,
                        emptyText,
                        state.gridError,
                        null,
                        backScrollsToRowStart,
                        metaOverrides = if (isList) enrichedPreviews else null,
                        loadingMore = state.gridLoadingMore,
                        hasMore = state.gridHasMore,
                        onLoadMore = viewModel::loadMore,
                    )
                }
            }
        }

        // The hero spans the nav rail padding, inset and rail width, fading in with heroProgress
        // over the rail it replaces. The call returns a composable that is invoked at once.
        GridScreenSideHeroSlotContent(
            0,
            viewModel.focusedItem,
            Modifier
                .width(navRailPadding + RAIL_START_INSET + RAIL_WIDTH)
                .fillMaxHeight()
                .graphicsLayer { alpha = heroProgress },
        )()
    }

    // Opening something from the context menu returns to this grid on back.
    val parentNavActions = LocalPosterContextNavActions.current
    // Rebuilt only when the parent actions change. Each wrapper sets returnToGrid before
    // delegating, so back from details or a drill-in lands on the grid.
    val navActions = remember(parentNavActions) {
        PosterContextNavActions(
            { type, id, preview ->
                viewModel.returnToGrid = true
                parentNavActions.openDetails(type, id, preview)
            },
            { family, rowId, focusRowId ->
                viewModel.returnToGrid = true
                parentNavActions.openDrillIn(family, rowId, focusRowId)
            },
        )
    }
    // The wrapped actions reach only the menu host; the rest of the tree keeps the parent's
    // actions.
    CompositionLocalProvider(LocalPosterContextNavActions provides navActions) {
        // Composed while closed too: its hide confirmation outlives the menu.
        PosterContextMenuHost(
            preview = contextMenuItem,
            onDismiss = { contextMenuItem = null },
            providerSyncSettings = providerSettings,
            isRecommendation = state.rows.getOrNull(state.selectedRowIndex)
                ?.let { isRecommendationFeed(it.source, it.sourceId) } == true,
        )
    }

    // The drawer shows only with a target. Closing it resets keyRepeating, which the drawer's own
    // key handling may have left stale. Focus then goes to the content requester on non-root
    // single-row screens and otherwise to the heading chip, and runCatching swallows a requester
    // that is not attached. The third callback stores the anchor that GridScreen consumes on its
    // next entry.
    if (layoutDrawerOpen && target != null) {
        LayoutSettingsDrawer(
            target,
            {
                layoutDrawerOpen = false
                keyRepeating = false
                runCatching {
                    (if (focusContentOnDrawerClose) contentFocusRequester else layoutButtonRequester).requestFocus()
                }
            },
            { focusState.setLayoutSwapAnchor(target.anchorKey, viewModel.layoutSwapAnchor()) },
        )
    }
}

@Composable
fun SideHeroSlot(focusedItem: StateFlow<MetaPreview?>, modifier: Modifier) {
    // Collection pauses while the lifecycle is below STARTED.
    val item = focusedItem.collectAsStateWithLifecycle().value
    // An item that is neither enriched nor carrying the hero gate fields is passed as null, so the
    // hero shows nothing rather than a half-filled item.
    SideHero(item?.takeIf { it.enriched || hasHeroGateFields(it) }, modifier)
}
