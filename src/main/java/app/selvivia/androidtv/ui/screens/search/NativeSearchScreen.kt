/*
 * Builds a TV search screen from NativeSearchViewModel's ui state: a six-column key grid and an
 * action row edit the query, a suggestion list and recent-search chips offer ready-made queries,
 * and a poster grid shows results with a side hero for the focused item. Directional focus is
 * routed by hand through key-event lambdas. They read a shared set of remembered indices: the last
 * keyboard cell, action cell, suggestion and chip, plus which left region was used last. Back and
 * edge moves use these to return exactly where the user left. Each result focus saves that state
 * to FocusStateViewModel, and a new composition reads it once to restore focus and scroll. A
 * submitted search arms a pending flag, so focus jumps to the results only when a result
 * generation with items arrives.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material.icons.automirrored.filled.FormatListBulleted
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SpaceBar
import androidx.compose.material.icons.filled.Tune
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.NativeSearchFocusState
import app.selvivia.androidtv.ui.components.ContextMenu
import app.selvivia.androidtv.ui.components.DrawerAction
import app.selvivia.androidtv.ui.components.FilterChipRow
import app.selvivia.androidtv.ui.components.FocusableTextList
import app.selvivia.androidtv.ui.components.HeadingWithRule
import app.selvivia.androidtv.ui.components.PosterContextMenuHost
import app.selvivia.androidtv.ui.components.PosterGrid
import app.selvivia.androidtv.ui.components.SideHero
import app.selvivia.androidtv.ui.components.hasHeroGateFields
import app.selvivia.androidtv.ui.focus.GridDir
import app.selvivia.androidtv.ui.focus.gridTargetIndex
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailHidden
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Sizes in dp shared by the key grid, action row and voice overlay; the derived widths and heights
 * below are computed from KEY_SIZE and KEY_GAP, so changing those two keeps the layout consistent.
 */
val VOICE_ORB_AREA = 120.dp
val VOICE_MIC_SIZE = 48.dp
val KEY_SIZE = 30.dp
val KEY_GAP = 2.dp
val KEY_CORNER = 3.dp

/** Six keys plus five gaps per row. */
val KEYBOARD_WIDTH = KEY_GAP * 5 + KEY_SIZE * 6
/**
 * Six rows of 30dp keys with five 2dp gaps form a 190dp square the same width as the grid, so the
 * full height adds one gap and the 30dp action row: 2 + 30 + 190 = 222dp.
 */
val KEYBOARD_FULL_HEIGHT = KEY_GAP + KEY_SIZE + KEYBOARD_WIDTH
/**
 * While suggestions are active the keyboard reserves only one key's height in the layout.
 */
val KEYBOARD_COLLAPSED_HEIGHT = KEY_SIZE
/**
 * Recent-search strip height at rest and while suggestions are active; the strip clips to the
 * animated value between the two.
 */
val HISTORY_ROW_HEIGHT = 54.dp
val HISTORY_ROW_COLLAPSED_HEIGHT = 10.dp
val ACTION_ICON_SIZE = 16.dp
val KEYBOARD_START_INSET = 24.dp
val INPUT_TOP_INSET = ACTION_ICON_SIZE
val RESULTS_GAP = 8.dp

/**
 * Key fills: the resting and focused fills are the same translucent white, so a focused key is
 * shown by its content tint, not its background.
 */
val SURFACE_REST = Color(0x14FFFFFF)
val SURFACE_PRESSED = Color(0xFF5A5A5A)
val SURFACE_DISABLED = Color(0x0AFFFFFF)
val CONTENT_TEXT = Color.White.copy(alpha = 0.72f)
val SUGGESTION_HEADING_TINT = Color.White.copy(alpha = 0.5f)

/**
 * 26 letters, then 1 to 9, then 0, giving 36 keys that match the 36 key focus requesters; in six
 * columns, 1 to 4 finish row 4 and 5, 6, 7, 8, 9, 0 form row 5 (indices 30 to 35).
 */
val KEYBOARD_KEYS: List<String> =
    ('a'..'z').map { it.toString() } +
        (1..9).map { it.toString() } + listOf("0")

/**
 * On-screen search: letter keyboard and action row on the left, suggested keywords below
 * them, and the recent-search chips, query header and result grid on the right.
 */
@Composable
fun NativeSearchScreen(
    onOpenDetails: (String, String, String?) -> Unit,
    onOpenPerson: (String) -> Unit,
    focusStateViewModel: FocusStateViewModel,
    providerSyncSettings: ProviderSyncSettings,
    onSaveSearch: (String) -> Unit,
    initialQuery: String?,
    onInitialQueryConsumed: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: NativeSearchViewModel = viewModel(factory = rememberSelviViaContainerViewModelFactory()),
) {
    // Everything below reads this snapshot of the view model's state; collectAsStateWithLifecycle
    // stops collecting while the lifecycle is below STARTED.
    val ui by viewModel.uiState.collectAsStateWithLifecycle()
    val navWidth = LocalNavRailPadding.current
    // isRtl decides which horizontal key counts as toward the results in the action and suggestion
    // handlers, and it is passed to gridTargetIndex for the key grid.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val shouldAutoFocus = LocalShouldAutoFocus.current
    val contentFocusRequester = LocalContentFocusRequester.current
    val scope = rememberCoroutineScope()

    val typePerson = stringResource(R.string.search_result_badge_person)
    val typeCollection = stringResource(R.string.search_result_badge_collection)

    var drawerOpen by remember { mutableStateOf(false) }

    // Recent-search entry whose context menu is open (null = closed).
    var historyMenuKey by remember { mutableStateOf<String?>(null) }
    // Index of the chip whose menu is open; used to refocus that chip when the menu is dismissed
    // and as the focus target queued after a removal.
    var historyMenuIndex by remember { mutableIntStateOf(-1) }
    // Chip index to focus again once the recent-search list has changed.
    var pendingHistoryFocus by remember { mutableStateOf<Int?>(null) }
    // Result whose poster context menu is open; null keeps PosterContextMenuHost closed.
    var contextMenuPreview by remember { mutableStateOf<MetaPreview?>(null) }

    // One requester per key in KEYBOARD_KEYS order (6 × 6 = 36); these indices are the cell
    // indices that gridKey, the keyboard Down mapping and the action row Up mapping use.
    val keyFocusRequesters: List<FocusRequester> =
        remember { List(36) { FocusRequester() } }
    /** Action row: mic / space / backspace / settings. */
    val actionFocusRequesters: List<FocusRequester> =
        remember { List(4) { FocusRequester() } }
    // Rebuilt only when the suggestion count changes, so indices stay aligned with ui.suggestions;
    // a new list of the same length keeps the old requesters.
    val suggestionFocusRequesters: List<FocusRequester> =
        remember(ui.suggestions.size) {
            List(ui.suggestions.size) { FocusRequester() }
        }
    val initialFocusRequester = remember { FocusRequester() }
    // Rebuilt when the number of recent searches changes, in the same way as the suggestion
    // requesters.
    val historyFocusRequesters: List<FocusRequester> =
        remember(ui.recentSearches.size) {
            List(ui.recentSearches.size) { FocusRequester() }
        }

    // The saved focus state is read once while this screen stays composed; later saves go through
    // saveNativeSearchState in the result focus callback.
    val snapshot: NativeSearchFocusState = remember { focusStateViewModel.restoreNativeSearchState() }
    // The region is stored as an enum ordinal; an ordinal outside LeftRegion.entries falls back to
    // the keyboard.
    val initialLeftReturnRegion =
        remember { LeftRegion.entries.getOrNull(snapshot.leftReturnRegion) ?: LeftRegion.KEYBOARD }
    // The saved suggestion scroll applies only when returning to the suggestion list, and the list
    // starts at the top otherwise; negative saved values are clamped to 0.
    val initialSuggestionScroll = if (initialLeftReturnRegion == LeftRegion.SUGGESTION) snapshot.suggestionScrollIndex.coerceAtLeast(0) else 0
    val initialSuggestionOffset = if (initialLeftReturnRegion == LeftRegion.SUGGESTION) snapshot.suggestionScrollOffset.coerceAtLeast(0) else 0
    val idleSuggestionListState = rememberLazyListState(initialSuggestionScroll, initialSuggestionOffset)
    // False only when returning to the suggestion list, because the list may still be empty at
    // first composition and the saved scroll then has to be applied once suggestions load.
    val restoredKeyboardReady = remember { mutableStateOf(initialLeftReturnRegion != LeftRegion.SUGGESTION) }
    val settledIdleRevision = ui.suggestions
    // Re-runs on every change of the suggestions list; the first run that sees suggestions
    // reapplies the saved index and offset and sets the flag, so later suggestion updates never
    // scroll the list again.
    LaunchedEffect(settledIdleRevision) {
        if (!restoredKeyboardReady.value && initialLeftReturnRegion == LeftRegion.SUGGESTION && ui.suggestions.isNotEmpty()) {
            idleSuggestionListState.scrollToItem(
                snapshot.suggestionScrollIndex.coerceAtLeast(0),
                snapshot.suggestionScrollOffset.coerceAtLeast(0),
            )
            restoredKeyboardReady.value = true
        }
    }
    // Last-focused cell for each left region; only the region being returned to takes the saved
    // index, and the others start at their defaults: the first key, the space cell (action index
    // 1) and the first suggestion.
    var pendingFocusKeyboardCell by remember { mutableIntStateOf(if (initialLeftReturnRegion == LeftRegion.KEYBOARD) snapshot.leftReturnIndex else 0) }
    var pendingFocusActionIndex by remember { mutableIntStateOf(if (initialLeftReturnRegion == LeftRegion.ACTION) snapshot.leftReturnIndex else 1) }
    var pendingFocusSuggestionIndex by remember { mutableIntStateOf(if (initialLeftReturnRegion == LeftRegion.SUGGESTION) snapshot.leftReturnIndex else 0) }
    // The left region that had focus last; Back from results, Left from the first chip and the
    // grid's exit requester all return to it.
    var leftReturnRegion by remember { mutableStateOf(initialLeftReturnRegion) }
    // cameFromChips records that the chip strip, not a left region, was focused last before
    // results; chipReturnIndex is the chip to return to.
    var cameFromChips by remember { mutableStateOf(snapshot.cameFromChips) }
    var chipReturnIndex by remember { mutableIntStateOf(snapshot.chipReturnIndex) }

    // While the suggestion list is active the keyboard and chip strip collapse.
    val suggestionsActive = leftReturnRegion == LeftRegion.SUGGESTION
    // Fades the chip strip out while suggestions are active, together with the strip's height
    // collapse.
    val chipAlpha by animateFloatAsState(
        targetValue = if (suggestionsActive) 0f else 1f,
        label = "chipAlpha",
    )

    // Looks the saved result id up among the grid items present at first composition; a null id or
    // an id no longer in the results gives -1, and no result restore happens.
    val initialResultIndex = remember {
        snapshot.focusedResultId?.let { id -> ui.gridItems.indexOfFirst { it.id == id } } ?: -1
    }
    val restoreResults = initialResultIndex >= 0
    // When a result is restored the screen starts in the results state, and the auto-focus effect
    // below then leaves the action row alone.
    var resultsFocused by remember { mutableStateOf(restoreResults) }

    val spineGridState = rememberLazyGridState()
    // Set on each result focus; snapshotFlow emits only when the value differs from the last one,
    // so refocusing the same index does not call onResultFocused again.
    var lastFocusedResultIndex by remember { mutableStateOf<Int?>(null) }
    LaunchedEffect(Unit) {
        snapshotFlow { lastFocusedResultIndex }
            .filterNotNull()
            .collect { index -> viewModel.onResultFocused(index) }
    }
    // When a new result generation arrives while focus is outside the grid, the remembered index
    // and the view model's focused item are cleared because they point into the previous results.
    LaunchedEffect(ui.resultGeneration) {
        if (!resultsFocused) {
            lastFocusedResultIndex = null
            viewModel.clearFocusedItem()
        }
    }

    // Drives the cross-fade between the left column (alpha 1 − progress) and the side hero placed
    // over the same area (alpha progress).
    val heroProgress by animateFloatAsState(
        targetValue = if (resultsFocused) 1f else 0f,
        label = "heroProgress",
    )
    val navRailHidden = LocalNavRailHidden.current
    // Mirrors resultsFocused into the shell's nav-rail flag; each key change first runs onDispose,
    // which writes false, and leaving the screen leaves the flag false.
    DisposableEffect(resultsFocused) {
        navRailHidden.value = resultsFocused
        onDispose { navRailHidden.value = false }
    }

    // True after a keyboard or action cell takes focus, and false after a chip does; suggestion
    // focus leaves it unchanged. It gates the pending-results cancel, the drawer's refocus and the
    // history menu's refocus.
    var leftHasFocus by remember { mutableStateOf(false) }
    // Query to restore when leaving the suggestion list without picking one.
    var queryBeforeSuggestions by remember { mutableStateOf<String?>(null) }
    // Set when a search is submitted; results take focus once they arrive.
    var pendingResultsQuery by remember { mutableStateOf<String?>(null) }

    // A voice result replaces the query and arms the jump into results; blank text, or text equal
    // to the current query, is ignored.
    val voiceController = rememberVoiceSearch(onResult = { text ->
        if (text.isNotBlank() && text != ui.query) {
            viewModel.onQueryChanged(text, true)
            pendingResultsQuery = text
        }
    })
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    var editingQuery by remember { mutableStateOf(false) }
    val queryFieldFocusRequester = remember { FocusRequester() }
    // Focuses the text field and shows the IME when editing starts, and hides the IME when it
    // ends; requestFocus throws if the requester is not yet attached, and runCatching absorbs
    // that.
    LaunchedEffect(editingQuery) {
        if (editingQuery) {
            runCatching { queryFieldFocusRequester.requestFocus() }
            softwareKeyboardController?.show()
        } else {
            softwareKeyboardController?.hide()
        }
    }

    // The focus helpers wrap requestFocus in runCatching, so a move to an unattached requester or
    // an out-of-range index does nothing instead of throwing.
    fun focusKey(index: Int) {
        runCatching { keyFocusRequesters[index].requestFocus() }
    }

    fun focusAction(index: Int) {
        runCatching { actionFocusRequesters[index].requestFocus() }
    }

    // Out-of-range indices are ignored; a suggestion outside the lazy list's composed window has
    // no attached requester, so the catch scrolls it into view and retries once.
    fun focusSuggestion(index: Int) {
        if (index < 0 || index >= ui.suggestions.size) return
        try {
            suggestionFocusRequesters[index].requestFocus()
        } catch (e: IllegalStateException) {
            // Not laid out yet: bring it into view first.
            scope.launch {
                idleSuggestionListState.scrollToItem(index)
                runCatching { suggestionFocusRequesters[index].requestFocus() }
            }
        }
    }

    // Only sets resultsFocused, which PosterGrid receives; with an empty grid nothing changes, so
    // callers check resultsFocused or gridItems afterwards to decide whether the key was handled.
    fun focusResults() {
        if (ui.gridItems.isEmpty()) return
        resultsFocused = true
    }

    // Restores the query saved on entering the list, scrolls the list back to the top and focuses
    // the remembered action cell; this is shared by Up from the first suggestion and by Back.
    fun returnFromSuggestions() {
        queryBeforeSuggestions?.let { viewModel.onQueryChanged(it, true) }
        queryBeforeSuggestions = null
        scope.launch { idleSuggestionListState.scrollToItem(0) }
        focusAction(pendingFocusActionIndex)
    }

    // Key handler for the letter grid only: it moves among keyFocusRequesters by gridTargetIndex,
    // and a null target means the move leaves the grid, so the direction goes to the matching edge
    // callback. Only key-down events are handled, and returning true consumes the key.
    fun gridKey(
        event: KeyEvent,
        index: Int,
        columns: Int,
        count: Int,
        onUpEdge: () -> Boolean,
        onDownEdge: () -> Boolean,
        onEndEdge: () -> Boolean,
    ): Boolean {
        if (event.type != KeyEventType.KeyDown) return false
        val dir = when (event.key) {
            Key.DirectionUp -> GridDir.UP
            Key.DirectionDown -> GridDir.DOWN
            Key.DirectionLeft -> GridDir.LEFT
            Key.DirectionRight -> GridDir.RIGHT
            else -> return false
        }
        val target = gridTargetIndex(dir, index, columns, count, isRtl, false)
        if (target != null) {
            runCatching { keyFocusRequesters[target].requestFocus() }
            return true
        }
        return when (dir) {
            GridDir.UP -> onUpEdge()
            GridDir.DOWN -> onDownEdge()
            // Moving left off the grid is consumed, so focus stays on the keyboard.
            GridDir.LEFT -> true
            GridDir.RIGHT -> onEndEdge()
        }
    }

    LaunchedEffect(Unit) {
        // On first composition with no result being restored, focus goes to the action row: its
        // saved cell when returning to it, otherwise the first cell (focusFirstAction).
        if (!restoreResults && shouldAutoFocus) {
            focusAction(if (leftReturnRegion == LeftRegion.ACTION) pendingFocusActionIndex else 0)
        }
    }
    // Runs whenever initialQuery changes; a null or blank value is skipped, and a real one is
    // searched once and reported consumed.
    LaunchedEffect(initialQuery) {
        if (!initialQuery.isNullOrBlank()) {
            viewModel.onQueryChanged(initialQuery, true)
            onInitialQueryConsumed()
        }
    }
    // Shares its key with the clearing effect above; it completes a submitted search's jump into
    // results only when the new generation has items, and otherwise the pending query stays set
    // for a later generation.
    LaunchedEffect(ui.resultGeneration) {
        if (pendingResultsQuery != null && ui.gridItems.isNotEmpty()) {
            pendingResultsQuery = null
            resultsFocused = true
        }
    }
    // Keyed on the pending index and the chip count; the index is clamped to the current last
    // chip, so with two chips left a pending index of 2 focuses chip 1. With no chips left, focus
    // goes back to the remembered keyboard cell.
    LaunchedEffect(pendingHistoryFocus, ui.recentSearches.size) {
        val index = pendingHistoryFocus ?: return@LaunchedEffect
        pendingHistoryFocus = null
        leftHasFocus = false
        if (ui.recentSearches.isEmpty()) {
            cameFromChips = false
            leftReturnRegion = LeftRegion.KEYBOARD
            focusKey(pendingFocusKeyboardCell)
        } else {
            val target = index.coerceAtMost(ui.recentSearches.lastIndex)
            chipReturnIndex = target
            cameFromChips = true
            resultsFocused = false
            runCatching { historyFocusRequesters[target].requestFocus() }
        }
    }

    // Down off the bottom row follows the action row's layout of mic, wide space, backspace and
    // settings: column 0 goes to mic, columns 1 to 3 to space, column 4 to backspace and column 5
    // to settings, so cell 34 ('9', column 4) goes to backspace. Up off the top row is not
    // consumed, and the end edge is consumed only if the results took focus.
    val keyboardKeyEvent: (KeyEvent) -> Boolean = { event ->
        gridKey(
            event,
            pendingFocusKeyboardCell,
            6,
            KEYBOARD_KEYS.size,
            onUpEdge = { false },
            onDownEdge = {
                focusAction(
                    when (pendingFocusKeyboardCell % 6) {
                        0 -> 0
                        4 -> 2
                        5 -> 3
                        else -> 1
                    },
                )
                true
            },
            onEndEdge = {
                focusResults()
                resultsFocused
            },
        )
    }

    // Up mirrors the keyboard's Down mapping: mic goes to '5' (30), space to '6' (31), backspace
    // to '9' (34) and settings to '0' (35).
    val actionKeyEvent: (KeyEvent) -> Boolean = { event ->
        if (event.type != KeyEventType.KeyDown) {
            false
        } else {
            when (event.key) {
                Key.DirectionUp -> {
                    focusKey(
                        when (pendingFocusActionIndex) {
                            0 -> 30
                            2 -> 34
                            3 -> 35
                            else -> 31
                        },
                    )
                    true
                }
                Key.DirectionDown -> {
                    // Saves the current query before entering the suggestions so that
                    // returnFromSuggestions can restore it; Down is consumed even when there are
                    // no suggestions.
                    if (ui.suggestions.isNotEmpty()) {
                        queryBeforeSuggestions = ui.query
                        pendingFocusSuggestionIndex = 0
                        focusSuggestion(0)
                    }
                    true
                }
                (if (isRtl) Key.DirectionLeft else Key.DirectionRight) -> {
                    // Only the settings cell, the last one, hands focus to the results, and it
                    // consumes the key even if the grid is empty; from other cells the key is not
                    // consumed, so default focus search moves along the row.
                    if (pendingFocusActionIndex == actionFocusRequesters.lastIndex) {
                        focusResults()
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }
    }

    // Up from the first suggestion leaves the list, and otherwise it steps up one item.
    val suggestionKeyEvent: (KeyEvent) -> Boolean = { event ->
        if (event.type != KeyEventType.KeyDown) {
            false
        } else {
            when (event.key) {
                Key.DirectionUp -> {
                    if (pendingFocusSuggestionIndex <= 0) {
                        returnFromSuggestions()
                    } else {
                        pendingFocusSuggestionIndex -= 1
                        focusSuggestion(pendingFocusSuggestionIndex)
                    }
                    true
                }
                Key.DirectionDown -> {
                    // Down stops at the last suggestion but is still consumed, so focus cannot
                    // drop out of the bottom of the list.
                    if (pendingFocusSuggestionIndex + 1 < suggestionFocusRequesters.size) {
                        pendingFocusSuggestionIndex += 1
                        focusSuggestion(pendingFocusSuggestionIndex)
                    }
                    true
                }
                (if (isRtl) Key.DirectionLeft else Key.DirectionRight) -> {
                    focusResults()
                    true
                }
                else -> false
            }
        }
    }

    // Starts voice search on key-up of Center or Enter, because the mic's onClick is empty;
    // editing is ended first so the IME is hidden.
    val micKeyEvent: (KeyEvent) -> Boolean = { event ->
        if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter)) {
            editingQuery = false
            viewModel.onVoiceSearchStarted()
            voiceController.start()
            true
        } else {
            false
        }
    }
    // Passed to the mic binding, which ActionRow calls when the mic cell loses focus.
    val stopVoice: () -> Unit = { voiceController.stop() }

    // Runs from the IME's Search action: it re-submits the current query with true (typed edits
    // pass false), arms the jump into results and moves focus to the mic cell.
    val onQuerySubmit: () -> Unit = {
        softwareKeyboardController?.hide()
        viewModel.onQueryChanged(ui.query, true)
        pendingResultsQuery = ui.query
        editingQuery = false
        focusAction(0)
    }
    // Down from the field ends editing and moves focus to the mic cell; a blur only ends editing.
    val onQueryExit: () -> Unit = {
        editingQuery = false
        focusAction(0)
    }
    val onQueryBlur: () -> Unit = { editingQuery = false }

    // The dispatcher tries enabled handlers from the last registered to the first, so the voice
    // cancel handler wins while listening, and the chip handler overrides the suggestion handler
    // when both are enabled. From results, Back goes to the last chip if results were entered from
    // the strip, and otherwise to the remembered left cell.
    BackHandler(enabled = resultsFocused) {
        if (cameFromChips) {
            // Falls back to the first chip when the saved index is out of range; first() throws on
            // an empty list, and runCatching absorbs that.
            runCatching {
                (historyFocusRequesters.getOrNull(chipReturnIndex) ?: historyFocusRequesters.first()).requestFocus()
            }
        } else {
            when (leftReturnRegion) {
                LeftRegion.KEYBOARD -> focusKey(pendingFocusKeyboardCell)
                LeftRegion.ACTION -> focusAction(pendingFocusActionIndex)
                LeftRegion.SUGGESTION -> focusSuggestion(pendingFocusSuggestionIndex)
            }
        }
    }
    // While the suggestion list is the active region, Back leaves it the same way Up from its
    // first item does.
    BackHandler(enabled = !resultsFocused && leftReturnRegion == LeftRegion.SUGGESTION) {
        returnFromSuggestions()
    }
    // Enabled from the controller's listening state as read during composition; the cancel action
    // receives the controller.
    BackHandler(enabled = voiceController.isListeningProvider(), onBack = NativeSearchCancelAction(voiceController, 1))
    // Back from a chip returns to the remembered left cell and leaves the region unchanged.
    BackHandler(enabled = !resultsFocused && cameFromChips) {
        when (leftReturnRegion) {
            LeftRegion.KEYBOARD -> focusKey(pendingFocusKeyboardCell)
            LeftRegion.ACTION -> focusAction(pendingFocusActionIndex)
            LeftRegion.SUGGESTION -> focusSuggestion(pendingFocusSuggestionIndex)
        }
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Preview events reach this parent before any child handler, and it always returns false,
        // so it only observes the key.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .onPreviewKeyEvent { event ->
                    // Navigating the left pane cancels the pending jump into results.
                    if (event.type == KeyEventType.KeyDown && leftHasFocus) {
                        pendingResultsQuery = null
                    }
                    false
                },
        ) {
            Row(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // The width and start padding both use navWidth plus the inset, leaving exactly
                // KEYBOARD_WIDTH (190dp) for content; the side hero slot has the same width, so it
                // fades in where the keyboard fades out.
                Column(
                    modifier = Modifier
                        .width(navWidth + KEYBOARD_START_INSET + KEYBOARD_WIDTH)
                        .fillMaxHeight()
                        .padding(start = navWidth + KEYBOARD_START_INSET, top = INPUT_TOP_INSET, bottom = 16.dp)
                        .graphicsLayer { alpha = 1f - heroProgress },
                ) {
                    val keyboardHeight by animateDpAsState(
                        targetValue = if (suggestionsActive) KEYBOARD_COLLAPSED_HEIGHT else KEYBOARD_FULL_HEIGHT,
                        label = "kbHeight",
                    )
                    val keyboardAlpha by animateFloatAsState(
                        targetValue = if (suggestionsActive) 0.35f else 1f,
                        label = "kbAlpha",
                    )
                    // Reports the animated height to the parent but places the keyboard at its
                    // full measured size; the unbounded wrapContentHeight lets the column keep its
                    // natural height when only 30dp is reported. Nothing clips this box, so
                    // collapsing pulls the suggestion section up to overlap the dimmed keys.
                    Box(
                        modifier = Modifier.layout { measurable, constraints ->
                            val placeable = measurable.measure(constraints)
                            layout(placeable.width, keyboardHeight.roundToPx()) { placeable.place(0, 0) }
                        },
                    ) {
                        Column(
                            modifier = Modifier
                                .wrapContentHeight(align = Alignment.Top, unbounded = true)
                                .graphicsLayer { alpha = keyboardAlpha },
                        ) {
                            // Keyboard focus records the cell, makes the keyboard the return
                            // region, and clears the results and chip flags.
                            NativeKeyboard(
                                onKey = viewModel::onKeyPressed,
                                focusRequesters = keyFocusRequesters,
                                onCellFocused = { index ->
                                    leftHasFocus = true
                                    pendingFocusKeyboardCell = index
                                    resultsFocused = false
                                    cameFromChips = false
                                    leftReturnRegion = LeftRegion.KEYBOARD
                                },
                                onKeyEvent = keyboardKeyEvent,
                            )
                            Spacer(Modifier.height(KEY_GAP))
                            ActionRow(
                                viewModel = viewModel,
                                focusRequesters = actionFocusRequesters,
                                contentFocusRequester = contentFocusRequester,
                                onCellFocused = { index ->
                                    leftHasFocus = true
                                    pendingFocusActionIndex = index
                                    resultsFocused = false
                                    cameFromChips = false
                                    leftReturnRegion = LeftRegion.ACTION
                                },
                                onKeyEvent = actionKeyEvent,
                                mic = MicBinding(voiceController.available, micKeyEvent, stopVoice),
                                onOpenSettings = { drawerOpen = true },
                            )
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    if (ui.suggestions.isNotEmpty()) {
                        SuggestedKeywordsHeading()
                    }
                    // Suggestion focus updates the return index and region and passes the
                    // suggestion to the view model; an index that is no longer in ui.suggestions
                    // is ignored.
                    FocusableTextList(
                        ui.suggestions.map { it.phrase.toSuggestionDisplayCase() },
                        idleSuggestionListState,
                        suggestionFocusRequesters,
                        { index: Int ->
                            ui.suggestions.getOrNull(index)?.let { suggestion ->
                                pendingFocusSuggestionIndex = index
                                resultsFocused = false
                                cameFromChips = false
                                leftReturnRegion = LeftRegion.SUGGESTION
                                viewModel.onSuggestionFocused(suggestion)
                            }
                        },
                        suggestionKeyEvent,
                        Modifier.fillMaxWidth().weight(1f),
                    )
                }
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(start = RESULTS_GAP),
                ) {
                    // Unlike the keyboard box, the chip strip clips to its animated height, so
                    // collapsed chips are not drawn outside it.
                    val chipStripHeight by animateDpAsState(
                        targetValue = if (suggestionsActive) HISTORY_ROW_COLLAPSED_HEIGHT else HISTORY_ROW_HEIGHT,
                        label = "chipStripHeight",
                    )
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .layout { measurable, constraints ->
                                val placeable = measurable.measure(constraints)
                                layout(placeable.width, chipStripHeight.roundToPx()) { placeable.place(0, 0) }
                            }
                            .clipToBounds()
                            .graphicsLayer { alpha = chipAlpha },
                    ) {
                        if (ui.recentSearches.isNotEmpty()) {
                            // Down from any chip moves to the results and is consumed only if
                            // there are results; Left is consumed only when chipReturnIndex is 0,
                            // and it returns to the remembered left region.
                            Row(
                                modifier = Modifier
                                    .padding(top = 16.dp, bottom = 8.dp)
                                    .onPreviewKeyEvent { event ->
                                        if (event.type != KeyEventType.KeyDown) {
                                            false
                                        } else if (event.key == Key.DirectionDown) {
                                            focusResults()
                                            ui.gridItems.isNotEmpty()
                                        } else if (event.key == Key.DirectionLeft && chipReturnIndex == 0) {
                                            when (leftReturnRegion) {
                                                LeftRegion.KEYBOARD -> focusKey(pendingFocusKeyboardCell)
                                                LeftRegion.ACTION -> focusAction(pendingFocusActionIndex)
                                                LeftRegion.SUGGESTION -> focusSuggestion(pendingFocusSuggestionIndex)
                                            }
                                            true
                                        } else {
                                            false
                                        }
                                    },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(
                                    imageVector = Icons.Default.History,
                                    contentDescription = null,
                                    modifier = Modifier.padding(start = 8.dp).size(16.dp),
                                    tint = SUGGESTION_HEADING_TINT,
                                )
                                Spacer(Modifier.width(6.dp))
                                Text(
                                    text = stringResource(R.string.search_recent),
                                    color = SUGGESTION_HEADING_TINT,
                                    fontSize = 15.sp,
                                )
                                // A click arms the jump into results before the view model runs
                                // the entry; labels show the decoded entry's display text, while
                                // the raw entry is the key for the menu and removal. Chip focus
                                // marks the strip as the target for Back. The first focused chip
                                // is the saved one only if the snapshot came from chips.
                                FilterChipRow(
                                    items = ui.recentSearches,
                                    selectedIndex = -1,
                                    onClick = { _: Int, entry: String ->
                                        pendingResultsQuery = entry
                                        viewModel.onRecentSearchSelected(entry)
                                    },
                                    label = { entry: String -> decodeHistoryEntry(entry).display },
                                    modifier = Modifier.weight(1f),
                                    focusRequesters = historyFocusRequesters,
                                    onItemFocused = { index: Int, _: Boolean ->
                                        leftHasFocus = false
                                        chipReturnIndex = index
                                        cameFromChips = true
                                        resultsFocused = false
                                    },
                                    onLongClick = { index: Int, entry: String ->
                                        historyMenuIndex = index
                                        historyMenuKey = entry
                                    },
                                    spacing = 8.dp,
                                    initialFocusIndex = if (snapshot.cameFromChips) snapshot.chipReturnIndex else 0,
                                )
                            }
                        }
                    }
                    // The editable field replaces the header only while editing; its edits pass
                    // false to onQueryChanged.
                    if (editingQuery) {
                        EditableQueryField(
                            ui.query,
                            { viewModel.onQueryChanged(it, false) },
                            queryFieldFocusRequester,
                            onQuerySubmit,
                            onQueryExit,
                            onQueryBlur,
                        )
                    } else {
                        QueryHeader(ui.query, ui.isColdOpen, ui.isSuggestionResult)
                    }
                    // Up from the grid goes to the remembered chip, or to the first chip if that
                    // index is gone; it is null when there are no chips or when the strip is
                    // collapsed for suggestions.
                    val upFocusRequester =
                        if (ui.recentSearches.isNotEmpty() && !suggestionsActive) {
                            historyFocusRequesters.getOrNull(chipReturnIndex) ?: historyFocusRequesters.firstOrNull()
                        } else {
                            null
                        }
                    // Requester the grid uses to leave toward the left pane; getOrNull gives null
                    // if the saved index lies past a list that has since shrunk.
                    val exitFocusRequester = when (leftReturnRegion) {
                        LeftRegion.KEYBOARD -> keyFocusRequesters.getOrNull(pendingFocusKeyboardCell)
                        LeftRegion.ACTION -> actionFocusRequesters.getOrNull(pendingFocusActionIndex)
                        LeftRegion.SUGGESTION -> suggestionFocusRequesters.getOrNull(pendingFocusSuggestionIndex)
                    }
                    PosterGrid(
                        ui.gridItems,
                        { item: MetaPreview ->
                            viewModel.onResultClicked(item)
                            // A person opens the person screen with only its id; any other type
                            // opens details with its type, id and name, where a missing type or id
                            // becomes an empty string.
                            if (item.type == "person") {
                                onOpenPerson(item.id.orEmpty())
                            } else {
                                onOpenDetails(item.type.orEmpty(), item.id.orEmpty(), item.name)
                            }
                        },
                        { item: MetaPreview -> contextMenuPreview = item },
                        Modifier.fillMaxWidth().weight(1f),
                        spineGridState,
                        resultsFocused,
                        if (restoreResults) initialResultIndex else 0,
                        { index: Int, item: MetaPreview ->
                            resultsFocused = true
                            lastFocusedResultIndex = index
                            // Each result focus saves the whole left-pane and chip state plus the
                            // result id; returning to the screen lands on this result, and Back
                            // then finds the same left cell or chip.
                            focusStateViewModel.saveNativeSearchState(
                                NativeSearchFocusState(
                                    leftReturnRegion = leftReturnRegion.ordinal,
                                    leftReturnIndex = when (leftReturnRegion) {
                                        LeftRegion.KEYBOARD -> pendingFocusKeyboardCell
                                        LeftRegion.ACTION -> pendingFocusActionIndex
                                        LeftRegion.SUGGESTION -> pendingFocusSuggestionIndex
                                    },
                                    suggestionScrollIndex = idleSuggestionListState.firstVisibleItemIndex,
                                    suggestionScrollOffset = idleSuggestionListState.firstVisibleItemScrollOffset,
                                    cameFromChips = cameFromChips,
                                    chipReturnIndex = chipReturnIndex,
                                    focusedResultId = item.id,
                                ),
                            )
                        },
                        ui.resultGeneration,
                        exitFocusRequester,
                        upFocusRequester,
                        initialFocusRequester,
                        ui.loading,
                        stringResource(R.string.search_no_results_title),
                        if (ui.unavailable) stringResource(R.string.search_unavailable_notice) else null,
                        { item: MetaPreview ->
                            when (item.type) {
                                "person" -> typePerson
                                "collection" -> typeCollection
                                else -> null
                            }
                        },
                        false,
                    )
                }
            }
        }

        // Covers the same area as the left column, with the inverse alpha.
        SideHeroSlot(
            viewModel.focusedItem,
            Modifier
                .width(navWidth + KEYBOARD_START_INSET + KEYBOARD_WIDTH)
                .fillMaxHeight()
                .graphicsLayer { alpha = heroProgress },
        )
        // Drawn above all content; it composes nothing once its scrim has faded out.
        VoiceListeningOverlay(voiceController)

        // The drawer gets the two setting toggles, whether any history exists, a clear action, a
        // save action that closes the drawer and passes the current query to onSaveSearch, and a
        // dismiss action.
        if (drawerOpen) {
            SearchSettingsDrawer(
                ui.showSaveSearchResults,
                viewModel::setSaveSearchHistory,
                ui.searchApplyCatalogFilters,
                viewModel::setSearchApplyCatalogFilters,
                ui.recentSearches.isNotEmpty(),
                { viewModel.clearHistory() },
                {
                    drawerOpen = false
                    onSaveSearch(ui.query)
                },
                {
                    drawerOpen = false
                    // On dismiss, focus returns to the settings cell (action index 3) only if the
                    // left pane had focus.
                    if (leftHasFocus) focusAction(3)
                },
            )
        }

        // A single action, built only while a chip menu is open; removal queues
        // pendingHistoryFocus with the chip's index for the effect above.
        val historyMenuActions = historyMenuKey?.let { key ->
            listOf(
                DrawerAction(
                    stringResource(R.string.context_menu_remove_from_history),
                    Icons.Default.Delete,
                    false,
                    onClick = {
                        viewModel.removeRecentSearch(key)
                        pendingHistoryFocus = historyMenuIndex
                    },
                ),
            )
        } ?: emptyList()
        // Dismissing closes the menu and returns focus to its chip, unless a removal already
        // queued a focus target or the left pane has focus.
        ContextMenu(
            historyMenuKey != null,
            historyMenuActions,
            {
                historyMenuKey = null
                if (pendingHistoryFocus == null && !leftHasFocus) {
                    historyFocusRequesters.getOrNull(historyMenuIndex)?.let { runCatching { it.requestFocus() } }
                }
            },
            title = historyMenuKey?.let { decodeHistoryEntry(it).display },
        )
        PosterContextMenuHost(
            contextMenuPreview,
            { contextMenuPreview = null },
            providerSyncSettings = providerSyncSettings,
        )
    }
}

/**
 * Attaches the requester and reports this cell's index whenever it gains focus; every key and
 * action cell uses it, which keeps the screen's remembered indices in step with focus.
 */
fun Modifier.cellFocus(requester: FocusRequester, index: Int, onFocused: (Int) -> Unit): Modifier =
    this
        .focusRequester(requester)
        .onFocusChanged { if (it.isFocused) onFocused(index) }

/**
 * Action cells use indices 0 to 3 in focusRequesters. The mic and settings cells are fixed at
 * 30dp, and the space and backspace cells share the rest by weights 1.75 and 0.75. In the 190dp
 * row that leaves 190 − 60 − 6 = 124dp, so space gets 86.8dp and backspace 37.2dp, which puts
 * space under roughly columns 1 to 3 and backspace under column 4.
 */
@Composable
fun ActionRow(
    viewModel: NativeSearchViewModel,
    focusRequesters: List<FocusRequester>,
    contentFocusRequester: FocusRequester,
    onCellFocused: (Int) -> Unit,
    onKeyEvent: (KeyEvent) -> Boolean,
    mic: MicBinding,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The row's preview handler runs before the mic's own, because preview events go from parent
    // to child; the mic also carries the shell's content requester, so a focus request from the
    // shell lands on the mic.
    Row(
        modifier = modifier.fillMaxWidth().onPreviewKeyEvent(onKeyEvent),
        horizontalArrangement = Arrangement.spacedBy(KEY_GAP),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The mic reacts to key events through the binding; clicks do nothing.
        KeyCell(
            onClick = {},
            modifier = Modifier
                .size(KEY_SIZE)
                .cellFocus(focusRequesters[0], 0, onCellFocused)
                .focusRequester(contentFocusRequester)
                .onPreviewKeyEvent(mic.onKeyEvent)
                .onFocusChanged { if (!it.isFocused) mic.onFocusLost() },
        ) { focused ->
            Icon(
                imageVector = Icons.Default.Mic,
                contentDescription = null,
                modifier = Modifier.size(ACTION_ICON_SIZE),
                tint = if (focused) Color.White else CONTENT_TEXT,
            )
        }
        KeyCell(
            onClick = { viewModel.onSpace() },
            modifier = Modifier
                .weight(1.75f)
                .height(KEY_SIZE)
                .cellFocus(focusRequesters[1], 1, onCellFocused),
        ) { focused ->
            Icon(
                imageVector = Icons.Default.SpaceBar,
                contentDescription = null,
                modifier = Modifier.size(ACTION_ICON_SIZE),
                tint = if (focused) Color.White else CONTENT_TEXT,
            )
        }
        // A long press clears the whole query, and a short press deletes through the view model.
        KeyCell(
            onClick = { viewModel.onBackspace() },
            modifier = Modifier
                .weight(0.75f)
                .height(KEY_SIZE)
                .cellFocus(focusRequesters[2], 2, onCellFocused),
            onLongClick = { viewModel.onClearQuery() },
        ) { focused ->
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Backspace,
                contentDescription = null,
                modifier = Modifier.size(ACTION_ICON_SIZE),
                tint = if (focused) Color.White else CONTENT_TEXT,
            )
        }
        KeyCell(
            onClick = onOpenSettings,
            modifier = Modifier
                .size(KEY_SIZE)
                .cellFocus(focusRequesters[3], 3, onCellFocused),
        ) { focused ->
            Icon(
                imageVector = Icons.Default.Tune,
                contentDescription = null,
                modifier = Modifier.size(ACTION_ICON_SIZE),
                tint = if (focused) Color.White else CONTENT_TEXT,
            )
        }
    }
}

/**
 * Focus loss is reported only on a change from focused to unfocused, because onFocusChanged also
 * reports the initial unfocused state; Down exits, the IME Search action submits, and a
 * placeholder shows while the query is empty.
 */
@Composable
fun EditableQueryField(
    query: String,
    onQueryChange: (String) -> Unit,
    focusRequester: FocusRequester,
    onSubmit: () -> Unit,
    onExit: () -> Unit,
    onFocusLost: () -> Unit,
    modifier: Modifier = Modifier,
) {
    var focused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier.padding(start = 8.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            tint = Color(0xFFB0B0B0),
        )
        Spacer(Modifier.width(8.dp))
        BasicTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester)
                .onFocusChanged {
                    if (focused && !it.isFocused) onFocusLost()
                    focused = it.isFocused
                }
                .onPreviewKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown) {
                        onExit()
                        true
                    } else {
                        false
                    }
                },
            textStyle = TextStyle(color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Medium),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { onSubmit() }),
            singleLine = true,
            cursorBrush = SolidColor(Color.White),
            decorationBox = { innerTextField ->
                Box {
                    if (query.isEmpty()) {
                        Text(
                            text = stringResource(R.string.nav_search),
                            color = Color(0xFF8A8A8A),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    innerTextField()
                }
            },
        )
    }
}

/**
 * Focusable key surface that hands the focused flag to its content: focused and resting fills
 * match, the focused scale is 1 and both borders are transparent, so the content tint is the only
 * focus cue. The enabled flag gates only onClick, while the Surface is passed enabled = true and
 * stays focusable.
 */
@Composable
fun KeyCell(
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean = true,
    onLongClick: (() -> Unit)? = null,
    content: @Composable (Boolean) -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    Surface(
        onClick = { if (enabled) onClick() },
        modifier = modifier.onFocusChanged { focused = it.isFocused },
        onLongClick = onLongClick,
        enabled = true,
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(KEY_CORNER)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = SURFACE_REST,
            focusedContainerColor = SURFACE_REST,
            pressedContainerColor = SURFACE_PRESSED,
            disabledContainerColor = SURFACE_DISABLED,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = ClickableSurfaceDefaults.border(
            border = Border(BorderStroke(1.dp, Color.Transparent), shape = RoundedCornerShape(KEY_CORNER)),
            focusedBorder = Border(BorderStroke(1.dp, Color.Transparent), shape = RoundedCornerShape(KEY_CORNER)),
        ),
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            content(focused)
        }
    }
}

/** Six-column letter/digit grid. */
@Composable
fun NativeKeyboard(
    onKey: (String) -> Unit,
    focusRequesters: List<FocusRequester>,
    onCellFocused: (Int) -> Unit,
    onKeyEvent: (KeyEvent) -> Boolean,
    modifier: Modifier = Modifier,
) {
    // The preview handler sits on the grid column, so it sees directional keys before any cell
    // does.
    Column(
        modifier = modifier.onPreviewKeyEvent(onKeyEvent),
        verticalArrangement = Arrangement.spacedBy(KEY_GAP),
    ) {
        // The cell index is row * 6 + column: 'h' in row 1, column 1 is index 7, which picks its
        // requester and is the value onCellFocused reports.
        KEYBOARD_KEYS.chunked(6).forEachIndexed { row, keys ->
            Row(horizontalArrangement = Arrangement.spacedBy(KEY_GAP)) {
                keys.forEachIndexed { column, key ->
                    val index = row * 6 + column
                    KeyCell(
                        onClick = { onKey(key) },
                        modifier = Modifier
                            .size(KEY_SIZE)
                            .cellFocus(focusRequesters[index], index, onCellFocused),
                    ) { focused ->
                        Text(
                            text = key,
                            color = if (focused) Color.White else CONTENT_TEXT,
                            fontSize = 14.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Chooses one of three headers: a trending heading on a cold open, a search icon with the query
 * for typed searches (the placeholder in grey when the query is blank), or the query in suggestion
 * display case as a heading for suggestion results.
 */
@Composable
fun QueryHeader(
    query: String,
    isColdOpen: Boolean,
    isSuggestionResult: Boolean,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .height(IntrinsicSize.Min)
            .padding(start = 8.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (isColdOpen) {
            HeadingWithRule(stringResource(R.string.search_trending_today))
        } else if (!isSuggestionResult) {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                tint = Color(0xFFB0B0B0),
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = if (query.isBlank()) stringResource(R.string.nav_search) else query,
                color = if (query.isBlank()) Color(0xFF8A8A8A) else Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
            )
        } else {
            HeadingWithRule(query.toSuggestionDisplayCase())
        }
    }
}

/**
 * Collects the focused item inside this slot, so hero changes recompose only here; an item that is
 * neither enriched nor passes hasHeroGateFields reaches SideHero as null.
 */
@Composable
fun SideHeroSlot(focusedItem: StateFlow<MetaPreview?>, modifier: Modifier) {
    val item by focusedItem.collectAsStateWithLifecycle()
    SideHero(item?.takeIf { it.enriched || hasHeroGateFields(it) }, modifier)
}

@Composable
fun SuggestedKeywordsHeading(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.padding(start = 8.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.FormatListBulleted,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = SUGGESTION_HEADING_TINT,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.search_suggested_keywords),
            color = SUGGESTION_HEADING_TINT,
            fontSize = 15.sp,
        )
    }
}

/** Dimmed scrim with a mic orb that pulses with the speech level while listening. */
@Composable
fun VoiceListeningOverlay(controller: VoiceSearchController) {
    // The scrim fades to 72% while listening; once it has fully faded out, the function returns
    // before composing the orb.
    val scrimAlpha by animateFloatAsState(
        targetValue = if (controller.isListeningProvider()) 0.72f else 0f,
        label = "voiceScrim",
    )
    if (scrimAlpha <= 0f) return
    // The speech level is clamped to 0 to 1 and then animated toward each new value.
    val level by animateFloatAsState(
        targetValue = controller.rmsLevelProvider().coerceIn(0f, 1f),
        label = "orbLevel",
    )
    // Idle pulse that runs from 0 to 1 over 800ms and back, repeating, so the orb moves even in
    // silence.
    val idle by rememberInfiniteTransition(label = "orbIdle").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "idle",
    )
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = scrimAlpha)),
        contentAlignment = Alignment.Center,
    ) {
        // Scale = level × 0.42 + idle × 0.08 + 0.5, which stays between 0.5 and 1.0; on the 120dp
        // canvas the radius runs from 30dp (silent, idle at 0) to 60dp (full level, idle at 1),
        // and the fill alpha rises from 0.25 to 0.6 with the level.
        val orbScale = level * 0.42f + (idle * 0.08f + 0.5f)
        Canvas(modifier = Modifier.size(VOICE_ORB_AREA)) {
            drawCircle(
                color = Color.Red.copy(alpha = 0.25f + level * 0.35f),
                radius = size.minDimension / 2f * orbScale,
            )
        }
        Icon(
            imageVector = Icons.Default.Mic,
            contentDescription = null,
            modifier = Modifier.size(VOICE_MIC_SIZE),
            tint = Color.Red,
        )
    }
}
