/*
 * Shows a hub as a vertical rail of hub items beside a board pane for whichever item is currently
 * applied, and moves D-pad focus between the two. The view model supplies items, loading and error
 * state, the applied index and the media filter, and it also holds the rail's scroll position,
 * focused row and hidden flag, which seed the local state on each new composition. Committing a
 * rail row first applies that item, which rebuilds the pane. Committing again moves focus into the
 * pane and slides the rail away, and Back or the start-edge key brings the rail back. A
 * layout-swap anchor is read from focusStateViewModel on entry and written back by the settings
 * drawer.
 */
package app.selvivia.androidtv.ui.screens.hub

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.MaterialTheme
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.getRefKey
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LayoutSwapAnchor
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.ProvidePosterNavCommit
import app.selvivia.androidtv.ui.components.GlassErrorBanner
import app.selvivia.androidtv.ui.components.LayoutSettingsChip
import app.selvivia.androidtv.ui.components.LayoutSettingsDrawer
import app.selvivia.androidtv.ui.components.MediaTypeFilterChips
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.components.NoCatalogsPanel
import app.selvivia.androidtv.ui.components.SectionRail
import app.selvivia.androidtv.ui.components.isSelectKey
import app.selvivia.androidtv.ui.focus.focusTrampoline
import app.selvivia.androidtv.ui.focus.initialFocus
import app.selvivia.androidtv.ui.focus.rememberInitialFocus
import app.selvivia.androidtv.ui.screens.board.BoardScreen
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

val HUB_RAIL_WIDTH = 190.dp
/**
 * The 8dp beyond the rail width is the gap before the pane, so the pane's animated offset is 198dp
 * while the rail shows and 0dp when it is hidden.
 */
val HUB_RAIL_TOTAL = HUB_RAIL_WIDTH + 8.dp
/**
 * Added after the shell's nav-rail padding, so the rail starts at navPad + 24dp.
 */
val HUB_RAIL_START_INSET = 24.dp

/**
 * A null target removes the layout chip and drawer, and an empty item list then shows the rail
 * instead of the no-catalogs panel.
 */
@Composable
fun HubPosterRowsScreen(
    hub: Hub,
    screenTitle: String,
    activeProfile: Profile,
    onOpenDetails: (String, String, String?) -> Unit,
    focusStateViewModel: FocusStateViewModel,
    modifier: Modifier = Modifier,
    target: LayoutSettingsTarget? = null,
) {
    val context = LocalContext.current
    val container = (context.applicationContext as SelviViaApplication).container
    // Besides hiding the chips, this decides where Up from the first rail row goes: the chip row
    // if shown, otherwise the gear chip.
    val showMediaFilterChips = hub.systemKey != "movie_collections"
    // The initializer only runs when no instance exists yet for the current ViewModelStoreOwner,
    // so an existing view model keeps the hub and flag it was built with.
    val viewModel: HubPosterRowsViewModel = viewModel(
        initializer = { HubPosterRowsViewModel(hub, container.genreScreenRepository, container.catalogRepository, container.userSettingsRepository, showMediaFilterChips) }
    )
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val localFocusRequester = LocalContentFocusRequester.current
    val initState = rememberInitialFocus()
    val navPad = LocalNavRailPadding.current
    val backScrolls = LocalProfileSettings.current.backScrollsToRowStart
    val scope = rememberCoroutineScope()
    val refKey = hub.getRefKey()
    var isFocused by remember { mutableStateOf(false) }
    // Seeded from the view model's saved position, so coming back to the screen restores the rail
    // scroll.
    val railListState = rememberLazyListState(viewModel.railScrollIndex, viewModel.railScrollOffset)
    // Writes every scroll change back to the view model, which makes the seed above current for
    // the next composition.
    LaunchedEffect(railListState) {
        snapshotFlow { railListState.firstVisibleItemIndex to railListState.firstVisibleItemScrollOffset }
            .collect { (i, o) -> viewModel.railScrollIndex = i; viewModel.railScrollOffset = o }
    }

    // Rebuilt whenever the item count changes, so requester i always matches rail row i.
    val railRequesters = remember(uiState.items.size) { List(uiState.items.size) { FocusRequester() } }
    // This and railHidden are local copies for recomposition, and every write below also updates
    // the matching view-model field.
    var railFocusedIndex by remember { mutableIntStateOf(viewModel.railFocusedIndex) }
    var railHidden by remember { mutableStateOf(viewModel.railHidden) }

    // Apply handoff state on first entry from the cascade.
    val anchor = remember { target?.let { focusStateViewModel.consumeLayoutSwapAnchor(it.anchorKey) } }
    LaunchedEffect(Unit) { viewModel.applyLayoutSwapAnchor(anchor) }

    // Runs on every applied-index change after the first composition, so the restored rail focus
    // and scroll are kept. It reads the current state value rather than the captured one, then
    // moves rail focus and scroll to the applied item.
    var lastAppliedIndex by remember { mutableIntStateOf(uiState.appliedItemIndex) }
    LaunchedEffect(uiState.appliedItemIndex) {
        val appliedIndex = viewModel.uiState.value.appliedItemIndex
        if (appliedIndex == lastAppliedIndex) return@LaunchedEffect
        lastAppliedIndex = appliedIndex
        railFocusedIndex = appliedIndex
        railListState.scrollToItem(appliedIndex)
    }

    val chipRowRequester = remember { FocusRequester() }
    var settingsOpen by remember { mutableStateOf(false) }
    val gearRequester = remember { FocusRequester() }
    val paneRequester = remember { FocusRequester() }

    // Indices outside the list are ignored. Down on the last row therefore does nothing, yet the
    // key is still consumed.
    fun focusRailItem(index: Int) {
        if (index >= 0 && index < uiState.items.size) {
            try {
                railRequesters[index].requestFocus()
            } catch (e: IllegalStateException) {
                // The row is not composed yet: bring it into view first.
                scope.launch {
                    railListState.scrollToItem(index)
                    runCatching { railRequesters[index].requestFocus() }
                }
            }
        }
    }

    // Applies the focused rail item, or moves focus into the pane when it is already applied.
    fun commitToPane() {
        // Example: applied 2, focused 5 sets the trigger and the applied index to 5, and the pane
        // switches to item 5. A second press finds 5 == 5 and goes to the else branch.
        if (railFocusedIndex != uiState.appliedItemIndex) {
            val targetIndex = railFocusedIndex
            viewModel.itemTrigger.value = targetIndex
            viewModel._uiState.update { it.copy(appliedItemIndex = targetIndex) }
        } else {
            // The rail only hides if the pane actually accepted focus. A failed request leaves the
            // rail visible and focused.
            runCatching { paneRequester.requestFocus() }.onSuccess {
                railHidden = true
                viewModel.railHidden = true
            }
        }
    }

    // Only KeyDown is handled, and KeyUp events pass through unconsumed. Select and Right both
    // commit, and Up/Down walk the rows.
    val railKeyEvent: (KeyEvent) -> Boolean = { event ->
        if (event.type == KeyEventType.KeyDown) {
            if (isSelectKey(event.key)) {
                commitToPane()
                true
            } else {
                when (event.key) {
                    Key.DirectionDown -> {
                        focusRailItem(railFocusedIndex + 1)
                        true
                    }
                    Key.DirectionUp -> {
                        if (railFocusedIndex == 0) {
                            val requester = if (showMediaFilterChips) chipRowRequester else gearRequester
                            // If neither the chips nor the gear chip is composed, the requester is
                            // not attached and the failure is swallowed, so focus stays on row 0.
                            runCatching { requester.requestFocus() }
                        } else {
                            focusRailItem(railFocusedIndex - 1)
                        }
                        true
                    }
                    Key.DirectionRight -> {
                        commitToPane()
                        true
                    }
                    else -> false
                }
            }
        } else false
    }

    // Down from a header chip returns to the row that last had focus, not to row 0.
    val railHeaderKeyEvent: (KeyEvent) -> Boolean = { event ->
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
            focusRailItem(railFocusedIndex)
            true
        } else false
    }

    // Back is only taken while the rail is hidden. Otherwise it falls through to outer handlers.
    BackHandler(enabled = railHidden) {
        railHidden = false
        viewModel.railHidden = false
        focusRailItem(railFocusedIndex)
    }

    // Key that leads from the pane back to the rail, mirrored for RTL layouts.
    val startEdgeKey = if (LocalLayoutDirection.current == LayoutDirection.Rtl) Key.DirectionRight else Key.DirectionLeft

    val railWidthSpring by animateDpAsState(
        targetValue = if (!railHidden) HUB_RAIL_TOTAL else 0.dp,
        label = "hubRailShift",
    )
    // Fades the rail together with the width animation, so it disappears while the pane slides
    // over its space.
    val railAlpha by animateFloatAsState(
        targetValue = if (!railHidden) 1f else 0f,
        label = "hubRailAlpha",
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown) isFocused = true
                false
            }
    ) {
        // Invisible focus anchor for the screen's initial focus.
        Box(
            modifier = Modifier
                .size(1.dp)
                .alpha(0f)
                // Before initialFocus's focusable, so that focus landing there is seen and passed on.
                .focusTrampoline(localFocusRequester)
                .initialFocus(initState)
        )

        // The spinner only replaces content when nothing is loaded yet, so a reload with existing
        // items keeps the rail and pane visible.
        if (uiState.isLoading && uiState.items.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(32.dp),
                    color = Color.White,
                    strokeWidth = 3.dp,
                )
            }
        } else if (uiState.error != null && uiState.items.isEmpty()) {
            GlassErrorBanner(
                title = stringResource(R.string.collection_error),
                message = uiState.error ?: "",
                onRetry = { viewModel.retry() },
            )
        } else if (uiState.items.isEmpty() && target != null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                NoCatalogsPanel(target = target, isHubScreen = true)
            }
        } else {
            // getOrNull keeps an applied index outside the current list from crashing. In that
            // case only the rail is drawn.
            val appliedItem = uiState.items.getOrNull(uiState.appliedItemIndex)
            if (appliedItem != null) {
                val presetOrder = uiState.presetOrder
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .offset { IntOffset(railWidthSpring.roundToPx(), 0) }
                        .onFocusChanged {
                            if (it.hasFocus) {
                                railHidden = true
                                viewModel.railHidden = true
                            }
                        }
                        .onKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown && event.key == startEdgeKey) {
                                railHidden = false
                                viewModel.railHidden = false
                                focusRailItem(railFocusedIndex)
                                true
                            } else false
                        }
                ) {
                    // Keying on the slug throws away all pane state when the applied item changes,
                    // so the new board starts fresh.
                    key(appliedItem.slug) {
                        CompositionLocalProvider(
                            LocalContentFocusRequester provides if (railHidden) localFocusRequester else paneRequester,
                            LocalShouldAutoFocus provides (LocalShouldAutoFocus.current && railHidden),
                        ) {
                            ProvidePosterNavCommit(
                                { focusStateViewModel.commitHubDetailState(refKey, appliedItem.slug, presetOrder) }
                            ) {
                                val slug = appliedItem.slug
                                // Remembered per slug, and the cache key combines the hub's ref
                                // key with the slug so boards of different items stay apart.
                                val envelope = remember(slug) {
                                    BoardEnvelope("hub_screen:$refKey:$slug") {
                                        loadHubBoard(container, refKey, appliedItem, presetOrder, context)
                                    }
                                }
                                BoardScreen(
                                    activeProfile,
                                    { type, id, extra ->
                                        focusStateViewModel.commitHubDetailState(refKey, appliedItem.slug, presetOrder)
                                        onOpenDetails(type, id, extra)
                                    },
                                    model = focusStateViewModel,
                                    hubEnvelope = envelope,
                                    hubDetailKey = HubFocusKey(refKey, slug, presetOrder),
                                    mediaTypeFilter = uiState.mediaTypeFilter,
                                    boardTitle = hubItemLabel(refKey, appliedItem, context),
                                    layoutSettingsTarget = target,
                                )
                            }
                        }
                    }
                }
            }

            // Labels are rebuilt from the item list on every composition, in the same order as
            // railRequesters.
            val railLabels = uiState.items.map { hubItemLabel(refKey, it, context) }
            SectionRail(
                screenTitle,
                railLabels,
                railListState,
                railRequesters,
                { railHidden },
                railWidthSpring,
                HUB_RAIL_WIDTH,
                { railAlpha },
                uiState.appliedItemIndex,
                if (railHidden) null else localFocusRequester,
                railFocusedIndex,
                backScrolls,
                { index: Int ->
                    railFocusedIndex = index
                    viewModel.railFocusedIndex = index
                    isFocused = false
                },
                railKeyEvent,
                Modifier.padding(start = navPad + HUB_RAIL_START_INSET, top = 16.dp),
            ) {
                // The header row above the rail. Its chips are the Up target from row 0, and Down
                // from them returns to the rail.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (showMediaFilterChips) {
                        MediaTypeFilterChips(
                            selected = uiState.mediaTypeFilter,
                            onSelected = { viewModel.setMediaTypeFilter(it) },
                            modifier = Modifier
                                .focusRequester(chipRowRequester)
                                .onPreviewKeyEvent(railHeaderKeyEvent),
                        )
                    }
                    if (target != null) {
                        LayoutSettingsChip(
                            onClick = { settingsOpen = true },
                            modifier = Modifier
                                .focusRequester(gearRequester)
                                .onPreviewKeyEvent(railHeaderKeyEvent),
                        )
                    }
                }
            }
        }
    }

    // onLayoutChanged stores the applied item's slug under the target's anchor key, which the
    // consumeLayoutSwapAnchor call above picks up on the next entry.
    if (settingsOpen && target != null) {
        LayoutSettingsDrawer(
            target = target,
            onDismiss = {
                settingsOpen = false
                isFocused = true
                runCatching { gearRequester.requestFocus() }
            },
            onLayoutChanged = {
                focusStateViewModel.setLayoutSwapAnchor(
                    target.anchorKey,
                    LayoutSwapAnchor(hubItemSlug = uiState.items.getOrNull(uiState.appliedItemIndex)?.slug),
                )
            },
        )
    }
}
