/*
 * Renders a TV reviews screen: a heading row with a settings button above a three-column grid. The
 * grid's first cell is a title/subtitle summary, the next cells are review cards, and an optional
 * retry cell comes last. ReviewsTakeoverContent picks between a spinner, an error notice, the grid
 * and an empty notice, and it owns the focus state. That state is one FocusRequester per review,
 * the remembered focused review index and a ReviewsFocusBook region that its outer key handler
 * reads to route D-pad presses. modalReviewState holds the review shown in ReviewFullModal, and
 * closing the modal sends focus back through focusCard. reviewCellEdges turns a review index into
 * the edge flags that each cell passes to TakeoverRowSurface as block flags.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.LocalColorScheme
import androidx.tv.material3.LocalTypography
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.utils.formatLocalizedDateSkeleton
import app.selvivia.androidtv.network.TitleReview
import app.selvivia.androidtv.ui.components.ACTION_BUTTON_HEIGHT
import app.selvivia.androidtv.ui.components.ACTION_ICON_BUTTON_WIDTH
import app.selvivia.androidtv.ui.components.ActionIconButton
import app.selvivia.androidtv.ui.components.GlassCenteredModal
import app.selvivia.androidtv.ui.components.ProvideTvPivotOffset
import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.focus.dropGatedVerticalRepeat
import app.selvivia.androidtv.ui.theme.GlassTokens
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Shared by cards, the retry cell and the summary cell, so every grid row has the same height.
 */
private val CARD_HEIGHT = 200.dp
private val CARD_GAP = 10.dp
private val CARD_PADDING = 14.dp
private val HEADER_TO_BODY_GAP = 8.dp
private val FAKE_LINE_HEIGHT = 9.dp
private val FAKE_LINE_GAP = HEADER_TO_BODY_GAP
private val FAKE_LINE_FRACTIONS = listOf(0.94f, 0.82f, 0.9f, 0.66f, 0.86f, 0.48f)
private val EMPTY_NOTICE_CIRCLE = 64.dp
private val EMPTY_NOTICE_ICON = 34.dp
private val EMPTY_NOTICE_GAP = CARD_PADDING
private val RETRY_CELL_ICON = 28.dp
private val MODAL_MAX_WIDTH = 700.dp
private val MODAL_MAX_HEIGHT = 400.dp

/**
 * Centered full-screen notice for the error and empty states, with an error icon in a circle
 * above the message.
 */
@Composable
private fun CanvasNotice(title: String, subtitle: String? = null) {
    // Fills the whole area and centers its content, so the notice sits in the middle whatever its
    // parent lays out around it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // Large wrapper + smaller inner icon → the glyph stands out against the circle.
            Box(
                Modifier
                    .size(EMPTY_NOTICE_CIRCLE)
                    .clip(CircleShape)
                    .background(CanvasRowFills.resting),
                contentAlignment = Alignment.Center,
            ) {
                // The glyph has no content description, so the title text below carries the
                // meaning for accessibility.
                Icon(
                    Icons.Outlined.ErrorOutline,
                    contentDescription = null,
                    modifier = Modifier.size(EMPTY_NOTICE_ICON),
                    tint = DimText,
                )
            }
            Spacer(Modifier.height(EMPTY_NOTICE_GAP))
            // A title longer than three lines is cut with an ellipsis, and its width is capped at
            // 600dp so long messages wrap instead of spanning the screen.
            Text(
                title,
                color = GlassTokens.RowText,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = LocalTypography.current.titleMedium,
                modifier = Modifier.widthIn(max = 600.dp),
            )
            // The empty-reviews call passes no subtitle, so only the error notice shows this
            // second line.
            if (subtitle != null) {
                Spacer(Modifier.height(8.dp))
                Text(
                    subtitle,
                    color = DimText,
                    style = LocalTypography.current.labelLarge,
                )
            }
        }
    }
}

/**
 * Small pill label for the header's second row; the leading 8dp spacer separates it from whatever
 * precedes it in the Row, and its fill is the text color at 16% alpha.
 */
@Composable
private fun MetaChip(text: String, color: Color) {
    Spacer(Modifier.width(8.dp))
    Text(
        text,
        color = color,
        maxLines = 1,
        style = LocalTypography.current.labelSmall,
        modifier = Modifier
            .background(color.copy(alpha = 0.16f), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 1.dp),
    )
}

/**
 * The retry control rendered inside a grid cell, using the same [TakeoverRowSurface] as a regular
 * card so the grid's directional focus treats it like any other cell.
 */
@Composable
private fun RetryCell(
    text: String,
    focusRequester: FocusRequester,
    edges: ReviewCellEdges,
    onFocused: () -> Unit,
    onConfirm: () -> Unit,
) {
    // The edge flags become the surface's block flags, so a retry cell in the last row or column
    // gets the same boundary handling as a card there; long press does nothing.
    TakeoverRowSurface(
        onClick = onConfirm,
        focusRequester = focusRequester,
        blockStart = edges.isStartColumn,
        blockEnd = edges.isEndColumn,
        blockUp = edges.isTopRow,
        blockDown = edges.isBottomRow,
        onLongPress = {},
        modifier = Modifier.fillMaxWidth().height(CARD_HEIGHT),
        containerColor = TakeoverCardFill,
        onFocusChanged = onFocused,
    ) {
        Text(
            text,
            color = Color.White,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            style = LocalTypography.current.bodySmall,
        )
    }
}

/**
 * A spoiler review is veiled only when spoilerHidden is set, and the chip flag handed to
 * ReviewHeader is true only for a spoiler review shown in full. With review.spoiler true,
 * spoilerHidden true gives the veil and no chip, while spoilerHidden false gives the text plus the
 * chip. A non-spoiler review never shows either.
 */
@Composable
internal fun ReviewCard(
    review: TitleReview,
    spoilerHidden: Boolean,
    focusRequester: FocusRequester,
    edges: ReviewCellEdges,
    onConfirm: () -> Unit,
    onFocused: () -> Unit,
) {
    TakeoverRowSurface(
        onClick = onConfirm,
        focusRequester = focusRequester,
        blockStart = edges.isStartColumn,
        blockEnd = edges.isEndColumn,
        blockUp = edges.isTopRow,
        blockDown = edges.isBottomRow,
        onLongPress = {},
        modifier = Modifier.fillMaxWidth().height(CARD_HEIGHT),
        containerColor = TakeoverCardFill,
        onFocusChanged = onFocused,
    ) { focused ->
        // The header over the review's text; a spoiler review hidden by the grid's flag shows the veil
        // instead, and a shown one carries the spoiler chip.
        val veiled = spoilerHidden && review.spoiler
        Column(Modifier.fillMaxSize().padding(CARD_PADDING)) {
            ReviewHeader(review, review.spoiler && !veiled, baseColor = Color.White, mutedColor = DimText)
            Spacer(Modifier.height(HEADER_TO_BODY_GAP))
            if (veiled) {
                // When focused, the label behind the veil switches to a 12% white fill so the
                // focused card reads differently from resting ones.
                SpoilerBody(Color.White, if (focused) Color.White.copy(alpha = 0.12f) else CanvasRowFills.resting,
                    Modifier.fillMaxWidth().weight(1f))
            } else {
                // The body takes the space left under the header through weight(1f) and stops at
                // six lines with an ellipsis; the full text is only reachable in the modal.
                Text(review.text, style = LocalTypography.current.bodyLarge, maxLines = 6, overflow = TextOverflow.Ellipsis,
                    color = Color.White.copy(alpha = if (focused) 0.92f else 0.85f), modifier = Modifier.fillMaxWidth().weight(1f))
            }
        }
    }
}

/** Centered modal showing the entire review (scrollable). */
/** Scrolls [state] back to the top in this scope. */
private fun CoroutineScope.launchScrollTop(state: ScrollState) {
    // Runs in a new coroutine so the caller, a non-suspending callback, returns at once while the
    // scroll animates to offset 0.
    launch { state.animateScrollTo(0) }
}

@Composable
private fun ReviewFullModal(review: TitleReview, onDismiss: () -> Unit) {
    val scrollState = rememberScrollState()
    val scope = rememberCoroutineScope()
    val canScrollBack by remember { derivedStateOf { scrollState.value > 0 } }
    // GlassCenteredModal is given a hook that scrolls the body back to the top through
    // launchScrollTop.
    GlassCenteredModal(
        onDismiss = onDismiss,
        modifier = Modifier.widthIn(max = MODAL_MAX_WIDTH),
        onScrollToTop = { scope.launchScrollTop(scrollState) },
    ) {
        // Scrolls when the review overflows the modal.
        Column(Modifier.fillMaxWidth().verticalScroll(scrollState)) {
            // Passing false here means the modal never shows the spoiler chip, and both header
            // colors are white rather than a dimmed second row.
            ReviewHeader(review, spoilerHidden = false, baseColor = Color.White, mutedColor = Color.White)
            Text(
                review.text,
                color = Color.White,
                style = LocalTypography.current.bodyMedium,
                // No maxLines: the parent Column scrolls when the text overflows.
                modifier = Modifier.padding(top = 10.dp),
            )
        }
    }
}

/** Header line (Author ... ★rating) + date line (localized date · likes [· Review][· Spoiler]). */
@Composable
internal fun ReviewHeader(review: TitleReview, spoilerHidden: Boolean, baseColor: Color, mutedColor: Color) {
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The author takes all remaining width through weight(1f) and truncates to one line, so
        // the rating on its right is never pushed off.
        Text(
            review.author,
            color = baseColor,
            style = LocalTypography.current.titleMedium,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // No rating means no star label and no spacer; the value goes through toInt, so any
        // fractional part is dropped rather than rounded.
        review.rating?.let {
            Spacer(Modifier.width(8.dp))
            Text(
                "★ ${it.toInt()}",
                color = baseColor,
                style = LocalTypography.current.labelLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // listOfNotNull drops a missing date, so a dated review shows "formatted date · ♥ 12" and
        // an undated one shows just "♥ 12".
        val datePart = listOfNotNull(
            // Localized month+day+year via the ICU skeleton formatter.
            review.date?.let { formatLocalizedDateSkeleton(it, "yMMMd") },
            "♥ ${review.likes}",
        ).joinToString(" · ")
        Text(
            datePart,
            color = mutedColor,
            style = LocalTypography.current.labelMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The review badge follows isReview, while the spoiler chip follows the caller's flag, not
        // review.spoiler directly.
        if (review.isReview) MetaChip(stringResource(R.string.details_review_badge), mutedColor)
        if (spoilerHidden) MetaChip(stringResource(R.string.details_review_spoiler), mutedColor)
    }
}

@Composable
fun ReviewsTakeoverContent(
    title: String?,
    subtitle: String?,
    reviews: List<TitleReview>,
    focusKey: String?,
    hasMore: Boolean,
    isLoading: Boolean,
    errorMessage: String?,
    hideSpoilers: Boolean,
    entryFocus: TakeoverEntryFocus,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val entryFocusRequester = remember { FocusRequester() }
    val settingsFocusRequester = remember { FocusRequester() }
    // Keyed on the review count, so appending a page builds a new list with one requester per
    // review. Index i here matches review i, not grid item i, which is i + 1 because of the
    // summary cell.
    val cardFocusRequesters = remember(reviews.size) { List(reviews.size) { FocusRequester() } }
    val retryFocusRequester = remember { FocusRequester() }
    val gridState = rememberLazyGridState()
    val dpadGate = remember { DpadRepeatGate() }
    // Starts in GRID; the entry box and the region listeners handed this same book change it
    // later, and the key handler only reads it.
    val focusBook = remember { ReviewsFocusBook().apply { region = ReviewsRegion.GRID } }
    // A retry cell follows the reviews when loading failed after some reviews arrived.
    val hasRetryCell = errorMessage != null && reviews.isNotEmpty()
    // Grid items: the leading summary cell, the reviews, then the optional retry cell.
    val itemCount = reviews.size + 1 + if (hasRetryCell) 1 else 0
    // Holds a review index, except that focusing the retry cell stores reviews.size; focusCard
    // clamps that back to the last review.
    val focusedIndexState = remember { mutableStateOf(0) }
    var focusedIndex by focusedIndexState
    val retryFocused = remember { mutableStateOf(false) }
    // Set after one hold-down jump and cleared on any key release, so a long hold jumps only once.
    var holdJumped by remember { mutableStateOf(false) }
    // Remembers the last focusKey that triggered a restore, so the same key never re-focuses a
    // card twice.
    var restoredFocusKey by remember { mutableStateOf<String?>(null) }
    val modalReviewState = remember { mutableStateOf<TitleReview?>(null) }
    var modalReview by modalReviewState

    // Scrolls the card into view if needed, then focuses it; retries once after a short delay.
    suspend fun focusCard(index: Int) {
        // With nothing to focus, focus goes to the invisible entry box so it still has a home
        // inside this screen.
        if (reviews.isEmpty()) {
            runCatching { entryFocusRequester.requestFocus() }
            return
        }
        // Clamping keeps a stale index valid. For example, index 9 with 4 reviews becomes target 3
        // and grid item 4.
        val target = index.coerceIn(0, reviews.lastIndex)
        val gridIndex = target + 1
        // A lazy grid only composes visible items, and an off-screen card has no attached
        // requester. Scrolling first and waiting one frame lets the card compose before focus is
        // asked for.
        if (gridState.layoutInfo.visibleItemsInfo.none { it.index == gridIndex }) {
            gridState.scrollToItem(gridIndex)
            withFrameNanos { }
        }
        // requestFocus can throw while the node is not yet attached; one retry after 50ms covers a
        // late layout, and a second failure is swallowed.
        if (runCatching { cardFocusRequesters[target].requestFocus() }.isFailure) {
            delay(50L)
            runCatching { cardFocusRequesters[target].requestFocus() }
        }
    }

    // Reruns when reviews first become non-empty or focusKey changes. Because restoredFocusKey
    // starts as null, a null focusKey returns at once, so no card focus is forced on the first
    // load.
    LaunchedEffect(reviews.isNotEmpty(), focusKey) {
        if (reviews.isEmpty() || focusKey == restoredFocusKey) return@LaunchedEffect
        restoredFocusKey = focusKey
        focusCard(focusedIndex)
    }

    // The callback closes over focusCard, which reads this composition's reviews and requesters;
    // re-registering on their change keeps it from focusing through a stale list. It is cleared
    // when the screen leaves.
    DisposableEffect(reviews, cardFocusRequesters) {
        entryFocus.request = { scope.launch { focusCard(focusedIndex) } }
        onDispose { entryFocus.request = null }
    }

    val hasReviews = reviews.isNotEmpty()
    // The full-area error notice appears only without reviews; with reviews, the error shows as
    // the retry cell instead.
    val showErrorNotice = errorMessage != null && reviews.isEmpty()

    Box(
        modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                when {
                    // While the modal is open, every key passes through untouched, so the modal
                    // handles its own navigation.
                    modalReview != null -> false
                    // Releases are never consumed; they only end the hold-down jump.
                    event.type == KeyEventType.KeyUp -> {
                        holdJumped = false
                        false
                    }
                    event.type != KeyEventType.KeyDown -> false
                    // Preview events reach this outer Box before any focused child, so Center or
                    // Enter anywhere except the heading row triggers a retry while the error
                    // notice shows.
                    showErrorNotice && focusBook.region != ReviewsRegion.HEADER &&
                        (event.key == Key.DirectionCenter || event.key == Key.Enter) -> {
                        onRetry()
                        true
                    }
                    // Moving down from the heading returns to the remembered card instead of
                    // whatever directional search would pick.
                    event.key == Key.DirectionDown && focusBook.region == ReviewsRegion.HEADER && hasReviews -> {
                        scope.launch { focusCard(focusedIndex) }
                        true
                    }
                    event.key == Key.DirectionUp && focusBook.region == ReviewsRegion.GRID &&
                        reviewCellEdges(focusedIndex, itemCount).isTopRow -> {
                        settingsFocusRequester.requestFocus()
                        true
                    }
                    // Holding DOWN in the grid jumps to the last cell.
                    event.key == Key.DirectionDown && focusBook.region == ReviewsRegion.GRID &&
                        event.nativeKeyEvent.repeatCount > 0 && !holdJumped -> {
                        holdJumped = true
                        if (hasRetryCell) {
                            scope.launch {
                                // The retry cell is the last item and has its own requester, so it
                                // is scrolled in and given a frame to compose before focus.
                                gridState.scrollToItem(itemCount - 1)
                                withFrameNanos { }
                                runCatching { retryFocusRequester.requestFocus() }
                            }
                        } else {
                            scope.launch { focusCard(reviews.lastIndex) }
                        }
                        true
                    }
                    else -> false
                }
            },
    ) {
        // Invisible focus target used when there is no card to focus.
        Box(
            Modifier
                .size(1.dp)
                .alpha(0f)
                .focusRequester(entryFocusRequester)
                .onFocusChanged { if (it.isFocused) focusBook.region = ReviewsRegion.ENTRY }
                .focusable(),
        )
        // The heading row and grid sit inside the shared content insets; the summary cell is a
        // plain Column with no focus modifier, so focus never lands on grid item 0.
        Column(
            Modifier
                .fillMaxSize()
                .padding(start = CONTENT_INSET_START.dp, top = CONTENT_INSET_TOP.dp, end = CONTENT_INSET_END.dp),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(bottom = HEADING_BOTTOM_GAP.dp - FOCUS_RING_ROOM)
                    .onFocusChanged(ReviewsFocusRegionListener(focusBook, 1))
                    .focusGroup(),
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(
                    stringResource(R.string.details_reviews_heading),
                    color = Color.White,
                    style = LocalTypography.current.titleLarge,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    modifier = Modifier.padding(start = GlassTokens.RowHorizontalPadding),
                )
                // The source label comes from the first review only; no reviews means no label.
                val source = reviews.firstOrNull()?.source
                if (source != null) {
                    Spacer(Modifier.width(10.dp))
                    // "trakt" in any case becomes "Trakt", and any other source only has its first
                    // character uppercased, so "tmdb" shows as "Tmdb".
                    val sourceLabel = if (source.lowercase(Locale.ROOT) == "trakt") {
                        "Trakt"
                    } else {
                        source.replaceFirstChar { it.uppercase(Locale.ROOT) }
                    }
                    Text(
                        stringResource(R.string.details_reviews_source, sourceLabel),
                        color = DimText,
                        style = LocalTypography.current.labelLarge,
                        maxLines = 1,
                        modifier = Modifier.padding(bottom = 3.dp),
                    )
                }
                Spacer(Modifier.weight(1f))
                // Up is cancelled on the settings button, so pressing Up there keeps focus on it.
                ActionIconButton(
                    Icons.Outlined.Settings,
                    stringResource(R.string.details_quick_settings),
                    { onOpenSettings() },
                    Modifier.focusProperties { up = FocusRequester.Cancel },
                    settingsFocusRequester,
                    ACTION_ICON_BUTTON_WIDTH,
                    height = ACTION_BUTTON_HEIGHT.dp,
                )
            }
            // Every key inside the grid area also goes through dropGatedVerticalRepeat with the
            // one remembered gate; the outer handler above sees each event first.
            Box(
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .onFocusChanged(ReviewsFocusRegionListener(focusBook, 2))
                    .onPreviewKeyEvent { dropGatedVerticalRepeat(it, dpadGate) },
            ) {
                // The spinner shows only while nothing has loaded yet; loading more pages keeps
                // the existing grid on screen.
                if (isLoading && reviews.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = LocalColorScheme.current.secondary)
                    }
                } else if (showErrorNotice) {
                    CanvasNotice(errorMessage ?: "", stringResource(R.string.error_retry))
                } else if (reviews.isNotEmpty()) {
                    ProvideTvPivotOffset(parentFraction = 0.3f) {
                        // Three fixed columns; each item index is its cell number in
                        // reviewCellEdges, with the summary at 0.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(3),
                            state = gridState,
                            modifier = Modifier.fillMaxSize(),
                            horizontalArrangement = Arrangement.spacedBy(CARD_GAP),
                            verticalArrangement = Arrangement.spacedBy(CARD_GAP),
                        ) {
                            item {
                                Column(Modifier.fillMaxWidth().height(CARD_HEIGHT).padding(CARD_PADDING)) {
                                    if (title != null) {
                                        Text(
                                            title,
                                            color = Color.White,
                                            maxLines = 2,
                                            overflow = TextOverflow.Ellipsis,
                                            style = LocalTypography.current.titleMedium,
                                        )
                                    }
                                    if (subtitle != null) {
                                        Spacer(Modifier.height(HEADER_TO_BODY_GAP))
                                        Text(
                                            subtitle,
                                            color = DimText,
                                            maxLines = 1,
                                            style = LocalTypography.current.labelLarge,
                                        )
                                    }
                                }
                            }
                            // The grid's focus and modal state objects are passed along, so the
                            // cell code shares them with this function.
                            itemsIndexed(reviews) { index, _ ->
                                ReviewCellContent(
                                    reviews, itemCount, hideSpoilers, cardFocusRequesters, hasRetryCell, reviews,
                                    hasMore, onLoadMore, modalReviewState, focusedIndexState, retryFocused,
                                )(index)
                            }
                            if (hasRetryCell) {
                                item {
                                    // Its edges use index reviews.size, which maps to cell
                                    // itemCount - 1, the last cell.
                                    RetryCell(
                                        text = errorMessage.orEmpty(),
                                        focusRequester = retryFocusRequester,
                                        edges = reviewCellEdges(reviews.size, itemCount),
                                        onFocused = {
                                            focusedIndex = reviews.size
                                            retryFocused.value = true
                                        },
                                        onConfirm = onRetry,
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // Reached when not loading, with no error and no reviews.
                    CanvasNotice(stringResource(R.string.details_reviews_empty))
                }
            }
        }
    }

    // Composed after the main Box, so the modal draws above the grid. Dismissing it clears the
    // review and re-focuses the card at focusedIndex.
    modalReview?.let { review ->
        ReviewFullModal(
            review,
            onDismiss = {
                modalReview = null
                scope.launch { focusCard(focusedIndex) }
            },
        )
    }
}

/** Spoiler-hidden overlay: a tinted veil with a centered spoiler label. */
@Composable
internal fun SpoilerBody(foreground: Color, background: Color, modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // The veil is the foreground color at 22% alpha, drawn over the whole body so the label
        // sits on a tinted panel.
        val veil = foreground.copy(alpha = 0.22f)
        Canvas(Modifier.fillMaxSize()) { drawRect(veil) }
        Text(
            stringResource(R.string.details_review_spoiler),
            color = foreground,
            style = LocalTypography.current.labelLarge,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .background(background, RoundedCornerShape(6.dp))
                .padding(horizontal = 12.dp, vertical = 4.dp),
        )
    }
}

/** Edge flags of review [index] in the 3-column grid, whose first cell is the summary cell. */
internal fun reviewCellEdges(index: Int, itemCount: Int): ReviewCellEdges {
    // Cell numbers count the summary cell, so review 0 is cell 1, in the middle column of the
    // first row.
    val cell = index + 1
    // coerceAtLeast makes an index at or past the end count as the last cell, so the flags stay
    // consistent when itemCount is small.
    val lastCell = (itemCount - 1).coerceAtLeast(cell)
    val column = cell % 3
    return ReviewCellEdges(
        cell < 3,
        cell / 3 == lastCell / 3,
        column == 0,
        column == 2 || cell == lastCell,
    )
}
