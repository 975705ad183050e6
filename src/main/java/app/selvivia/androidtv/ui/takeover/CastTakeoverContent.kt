/*
 * Shows a series' cast and crew as a focusable grid of credit cards, with an optional rail of
 * season scopes beside it and Cast|Crew tabs above it. The entry composable builds the card list
 * for the active tab, merging crew rows per person, and keeps a CastFocusBook with the focused
 * region, column count, tab and last focused card. Focus-change callbacks on each region write to
 * that book, and a preview key handler on the outer box reads it to move focus between rail and
 * grid. Those moves, and external entry requests, go through focusCard and focusScope, which
 * scroll the target into view, wait a frame, then request focus with one delayed retry.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.domain.stremio.CastMember
import app.selvivia.androidtv.domain.stremio.CrewMember
import app.selvivia.androidtv.ui.components.DetailHeroLogo
import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.focus.dropGatedVerticalRepeat
import app.selvivia.androidtv.ui.theme.GlassTokens
import app.selvivia.androidtv.ui.util.airedEpisodeCount
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

val CARD_MIN_WIDTH = 190.dp
private val CARD_GAP = 10.dp
private val CARD_PADDING = 6.dp
val HEADSHOT_WIDTH = 64.dp
val HEADSHOT_HEIGHT = 96.dp // 2:3 portrait headshot
/**
 * Packs two sizes into one Long: 128 in the upper 32 bits and 192 in the lower 32, which is twice
 * the 64 by 96 dp headshot box.
 */
val HEADSHOT_REQUEST = 128L shl 32 or (192L and 0xFFFF_FFFFL) // request size: twice the rendered headshot box
val HEADSHOT_RADIUS = CARD_PADDING
/**
 * Headshot height plus the padding above and below it: 96 + 6 * 2 = 108 dp, the fixed height of
 * every card.
 */
private val CARD_HEIGHT = HEADSHOT_HEIGHT + HEADSHOT_RADIUS * 2
val HEADSHOT_TO_TEXT_GAP = CARD_GAP
val TabTrackFill = Color(0xFF1A1A1A)

/* --- Cast/crew drill-down ----------------------------------------------------------------------
 * An optional scope rail (hero logo, series info line, All seasons + every season) beside the
 * Cast|Crew tabs and a grid of credit cards.
 *
 * Focus memory: [CastFocusBook] records the focused region, the grid's column count, the last
 * focused card (entryIndex) and the last tab. */

@Composable
internal fun CastTakeoverContent(
    title: String,
    logoUrl: String?,
    seasons: List<Int>,
    allEpisodes: List<Video>,
    castMembers: List<CastMember>,
    crewMembers: List<CrewMember>,
    selectedSeason: Int?,
    episodeId: Int?,
    hasEpisodes: Boolean,
    entryFocus: TakeoverEntryFocus,
    onSelectScope: (seasonNumber: Int?) -> Unit,
    onPersonClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
    openPersonId: Int? = null,
) {
    val coroutineScope = rememberCoroutineScope()
    // Computed once and not keyed, so it reflects only the openPersonId the composable first saw.
    // A person found among the cast opens Cast, one found only among the crew opens Crew, and
    // anything else opens Cast.
    val initialTab = remember {
        when {
            openPersonId != null && castMembers.any { it.id == openPersonId } -> CreditsTab.CAST
            openPersonId != null && crewMembers.any { it.id == openPersonId } -> CreditsTab.CREW
            else -> CreditsTab.CAST
        }
    }
    var tab by remember { mutableStateOf(initialTab) }
    // Rebuilt whenever the tab or either member list changes. Members with a null or blank name
    // are dropped in both tabs, and blank roles and non-positive episode counts become null so the
    // card leaves them out.
    val cards = remember(tab, castMembers, crewMembers) {
        if (tab == CreditsTab.CAST) {
            castMembers.mapNotNull { member ->
                val name = member.name?.takeIf(String::isNotBlank) ?: return@mapNotNull null
                CreditCard(
                    personId = member.id,
                    name = name,
                    role = member.character?.takeIf(String::isNotBlank),
                    episodeCount = member.episodeCount?.takeIf { it > 0 },
                    profilePath = member.profilePath,
                )
            }
        } else {
            buildList {
                // One entry per person; their jobs are merged and the largest episode count wins.
                class CrewPerson(val id: Int?, val name: String, var profilePath: String?) {
                    val jobs = mutableListOf<String>()
                    var episodeCount = 0
                }
                // Insertion-ordered, so cards follow the order in which each person first appears.
                // Members without an id are keyed by a "name:" string, so two id-less rows with
                // the same name merge into one card.
                val byKey = linkedMapOf<Any, CrewPerson>()
                crewMembers.forEach { member ->
                    val name = member.name?.takeIf(String::isNotBlank) ?: return@forEach
                    val key = member.id ?: "name:$name"
                    val person = byKey.getOrPut(key) { CrewPerson(member.id, name, member.profilePath) }
                    // Jobs are appended in row order, so a person listed as writer and then
                    // director gets the role "writer · director".
                    member.job?.takeIf(String::isNotBlank)?.let(person.jobs::add)
                    // A missing count counts as 0. Rows with 3 and 8 episodes give 8, and a person
                    // whose rows are all null or 0 ends up with a null count.
                    person.episodeCount = maxOf(person.episodeCount, member.episodeCount ?: 0)
                    // The first non-null profile path seen for the person is kept, even if it
                    // comes from a later row.
                    if (person.profilePath == null) person.profilePath = member.profilePath
                }
                byKey.values.forEach { person ->
                    add(
                        CreditCard(
                            personId = person.id,
                            name = person.name,
                            role = person.jobs.joinToString(" · ").takeIf(String::isNotBlank),
                            episodeCount = person.episodeCount.takeIf { it > 0 },
                            profilePath = person.profilePath,
                        ),
                    )
                }
            }
        }
    }
    // Created once for this composition. entryIndex starts at openPersonId's position in the
    // initial tab's cards, or 0 when no card matches (indexOfFirst returns -1, which is coerced to
    // 0) or when no person is given.
    val book = remember {
        CastFocusBook().apply {
            region = CastRegion.GRID
            columns = 1
            tabIndex = initialTab.ordinal
            entryIndex = openPersonId
                ?.let { personId -> cards.indexOfFirst { it.personId == personId }.coerceAtLeast(0) }
                ?: 0
        }
    }

    val hasSeasons = seasons.isNotEmpty()
    // One extra slot for "All seasons": seasons [1, 2, 3] gives 4 rows. Without seasons there is
    // no rail at all.
    val scopeCount = if (hasSeasons) seasons.size + 1 else 0
    // Scope rail: index 0 = "All seasons", each season at its list position + 1.
    val currentIndex = when (val season = selectedSeason) {
        null -> 0
        else -> (seasons.indexOf(season) + 1).coerceAtLeast(0)
    }
    // One requester per card, recreated when the card list changes (for example on a tab switch),
    // so an index taken from the book must be clamped before use.
    val cardFocus = remember(cards) { List(cards.size) { FocusRequester() } }
    val scopeFocus = remember(seasons) { List(scopeCount) { FocusRequester() } }
    val tabFocus = remember { CreditsTab.entries.map { FocusRequester() } }
    // The grid first opens scrolled to the remembered card, so the requested card is likely
    // already composed.
    val gridState = rememberLazyGridState(book.entryIndex)
    val railState = rememberLazyListState()
    val railRepeat = remember { DpadRepeatGate() }
    val gridRepeat = remember { DpadRepeatGate() }
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // In a right-to-left layout the rail sits on the right, so the two keys swap.
    val incomingKey = if (isRtl) Key.DirectionRight else Key.DirectionLeft // toward the scope rail
    val boundaryKey = if (isRtl) Key.DirectionLeft else Key.DirectionRight // away from the scope rail

    // Re-focuses the remembered card whenever the episode changes, but only while hasEpisodes is
    // true.
    LaunchedEffect(episodeId, hasEpisodes) {
        if (hasEpisodes) focusCard(cards, gridState, tab, tabFocus, cardFocus, book.entryIndex)
    }
    // Publishes a callback that outside code can invoke to put focus back into this screen. It is
    // re-registered when cards, tab or requesters change so the lambda never holds stale lists,
    // and it reads book.entryIndex at call time. Disposal clears it.
    DisposableEffect(cards, tab, cardFocus) {
        entryFocus.request = {
            coroutineScope.launch { focusCard(cards, gridState, tab, tabFocus, cardFocus, book.entryIndex) }
        }
        onDispose { entryFocus.request = null }
    }

    Box(
        modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Preview handlers run on the parent before focused children, so this sees the key
                // before the grid or rail does. Returning true consumes it, which stops the
                // default focus search.
                when {
                    // The grid's leading column hands focus back to the scope rail.
                    event.key == incomingKey && hasSeasons && book.region == CastRegion.GRID &&
                        book.entryIndex % book.columns == 0 -> {
                        // Focuses the highlighted scope, not necessarily the last focused rail
                        // row.
                        coroutineScope.launch { focusScope(scopeCount, railState, scopeFocus, currentIndex) }
                        true
                    }
                    // From the rail, the far side returns to the remembered card.
                    event.key == boundaryKey && book.region == CastRegion.SCOPES -> {
                        coroutineScope.launch {
                            focusCard(cards, gridState, tab, tabFocus, cardFocus, book.entryIndex)
                        }
                        true
                    }
                    else -> false
                }
            },
    ) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(start = CONTENT_INSET_START.dp, top = CONTENT_INSET_TOP.dp, end = CONTENT_INSET_END.dp),
        ) {
            if (hasSeasons) {
                // Any focus inside this column marks the rail as the active region for the key
                // handler above.
                Column(
                    Modifier
                        .width(SEASON_COLUMN_WIDTH.dp)
                        .fillMaxHeight()
                        .onFocusChanged { if (it.hasFocus) book.region = CastRegion.SCOPES }
                        .focusGroup()
                        .onPreviewKeyEvent { dropGatedVerticalRepeat(it, railRepeat) },
                    horizontalAlignment = Alignment.Start,
                ) {
                    DetailHeroLogo(
                        logoUrl,
                        title,
                        Modifier.align(Alignment.CenterHorizontally),
                        logoWidth = LOGO_WIDTH.dp,
                        logoHeight = LOGO_HEIGHT.dp,
                    )
                    Spacer(Modifier.height(LOGO_TO_INFO_GAP.dp))
                    SeriesInfoLine(seasons, allEpisodes, Modifier.align(Alignment.CenterHorizontally), false)
                    // The gap is reduced by FOCUS_RING_ROOM, and the list adds that amount back as
                    // top padding, so the space between the info line and the first row stays
                    // INFO_TO_SEASONS_GAP.
                    Spacer(Modifier.height(INFO_TO_SEASONS_GAP.dp - FOCUS_RING_ROOM))
                    // Aired episodes across every season, shown on the "All seasons" row.
                    val totalAired = remember(seasons, allEpisodes) {
                        seasons.sumOf { n -> airedEpisodeCount(n, allEpisodes) }
                    }
                    LazyColumn(
                        Modifier.fillMaxWidth().weight(1f),
                        state = railState,
                        contentPadding = PaddingValues(top = FOCUS_RING_ROOM, bottom = CONTENT_INSET_TOP.dp),
                    ) {
                        items(scopeCount) { index ->
                            val season = if (index == 0) null else seasons[index - 1]
                            val episodes = if (season == null) totalAired else airedEpisodeCount(season, allEpisodes)
                            TakeoverRowSurface(
                                { onSelectScope(season) },
                                {},
                                scopeFocus[index],
                                index == 0,
                                index == scopeCount - 1,
                                Modifier.fillMaxWidth(),
                                if (index == currentIndex) GlassTokens.ActiveFill else TakeoverCardFill,
                                blockStart = true,
                                blockEnd = false,
                                onFocusChanged = { if (index != currentIndex) onSelectScope(season) },
                            ) {
                                Column(Modifier.padding(CARD_PADDING)) {
                                    Text(
                                        text = season?.let { seasonLabel(it) }
                                            ?: stringResource(R.string.details_credits_all_seasons),
                                        color = Color.White,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    // A zero count hides the number instead of showing 0.
                                    if (episodes > 0) {
                                        Text(text = episodes.toString(), color = Color.White, maxLines = 1)
                                    }
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.width(COLUMN_GAP.dp))
            }
            Column(
                Modifier.weight(1f).fillMaxHeight(),
                horizontalAlignment = Alignment.Start,
            ) {
                // Heading row: with seasons → tab title + scope label; without → hero logo.
                // The Cast|Crew tabs trail either way.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = HEADING_BOTTOM_GAP.dp - FOCUS_RING_ROOM)
                        .onFocusChanged { if (it.hasFocus) book.region = CastRegion.TABS }
                        .focusGroup(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (hasSeasons) {
                        // Reads, for example, "Crew · Season 2" or "Cast · All seasons", following
                        // the active tab and selected scope.
                        Text(
                            text = stringResource(
                                if (tab == CreditsTab.CREW) R.string.details_credits_crew
                                else R.string.details_credits_cast,
                            ) + " · " + (
                                selectedSeason?.let { seasonLabel(it) }
                                    ?: stringResource(R.string.details_credits_all_seasons)
                                ),
                            color = Color.White,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = GlassTokens.RowHorizontalPadding),
                        )
                    } else {
                        DetailHeroLogo(logoUrl, title, logoWidth = LOGO_WIDTH.dp, logoHeight = LOGO_HEIGHT.dp)
                        Spacer(Modifier.weight(1f))
                    }
                    // The book's tab index is written before the state change, and the state
                    // change rebuilds cards and their requesters.
                    CreditsTabs(tab, tabFocus) {
                        book.tabIndex = it.ordinal
                        tab = it
                    }
                }
                BoxWithConstraints(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .onFocusChanged { if (it.hasFocus) book.region = CastRegion.GRID }
                        .focusGroup()
                        .onPreviewKeyEvent { dropGatedVerticalRepeat(it, gridRepeat) },
                ) {
                    // Width for n cards is n * 190 + (n - 1) * 10, so n = (width + 10) / 200
                    // rounded down. At 990 dp that gives 1000 / 200 = 5 columns. At 150 dp it
                    // gives 0.8, which truncates to 0 and is then raised to 1.
                    val columns = ((maxWidth + CARD_GAP) / (CARD_MIN_WIDTH + CARD_GAP)).toInt().coerceAtLeast(1)
                    // Written during composition so the key handler's column-0 test uses the
                    // current layout's column count.
                    book.columns = columns
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(columns),
                        state = gridState,
                        verticalArrangement = Arrangement.spacedBy(CARD_GAP),
                        horizontalArrangement = Arrangement.spacedBy(CARD_GAP),
                    ) {
                        // Edge flags come from grid position. With 7 cards in 3 columns, only
                        // index 6 sits in the last row (6 / 3 == 2). Indices 0, 3 and 6 are
                        // leftmost, and 2 and 5 are rightmost.
                        itemsIndexed(cards) { index, card ->
                            CreditCardRow(
                                card = card,
                                requester = cardFocus[index],
                                topRow = index < columns,
                                bottomRow = index / columns == cards.lastIndex / columns,
                                leftmost = index % columns == 0,
                                rightmost = index % columns == columns - 1,
                                onClick = { card.personId?.let(onPersonClick) },
                                onFocused = { book.entryIndex = index },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one credit card at the fixed card height, with name and optional role in white on the
 * shared card fill. The row and column flags are passed to the surface as its top, bottom, start
 * and end edge flags.
 */
@Composable
fun CreditCardRow(
    card: CreditCard,
    requester: FocusRequester,
    topRow: Boolean,
    bottomRow: Boolean,
    leftmost: Boolean,
    rightmost: Boolean,
    onClick: () -> Unit,
    onFocused: () -> Unit,
) {
    TakeoverRowSurface(
        onClick,
        {},
        requester,
        topRow,
        bottomRow,
        Modifier
            .fillMaxWidth()
            .height(CARD_HEIGHT),
        TakeoverCardFill,
        blockStart = leftmost,
        blockEnd = rightmost,
        onFocusChanged = onFocused,
    ) {
        Column(Modifier.padding(CARD_PADDING)) {
            Text(
                text = card.name.orEmpty(),
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Without a role the card shows only the name line.
            card.role?.let {
                Text(text = it, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * Draws the pill-shaped track with one segment per CreditsTab entry, in enum order. Segment i uses
 * tabFocus[i], so the requester for a tab sits at its ordinal, which is how focusCard finds the
 * selected tab.
 */
@Composable
fun CreditsTabs(
    tab: CreditsTab,
    tabFocus: List<FocusRequester>,
    onTab: (CreditsTab) -> Unit,
) {
    Row(
        modifier = Modifier
            .clip(CircleShape)
            .background(TabTrackFill)
            .padding(3.dp),
        horizontalArrangement = Arrangement.Start,
    ) {
        CreditsTab.entries.forEachIndexed { index, entry ->
            TabSegment(
                label = stringResource(
                    if (entry == CreditsTab.CREW) R.string.details_credits_crew
                    else R.string.details_credits_cast,
                ),
                selected = entry == tab,
                requester = tabFocus[index],
                leftmost = index == 0,
                rightmost = index == CreditsTab.entries.lastIndex,
                onClick = { onTab(entry) },
            )
        }
    }
}

/**
 * Draws one tab segment that becomes the selected tab as soon as it gains focus. The surface's own
 * click handler is empty, and selection comes from the focus callback instead. Horizontal focus
 * moves are cancelled past the first and last segments, so left or right can't carry focus out of
 * the track. A selected segment shows black text on white. A focused but unselected segment uses
 * the active fill with white text. Other segments show white text at 70 percent opacity. A focused
 * scale of 1 keeps the segment the same size when focused.
 */
@Composable
fun TabSegment(
    label: String,
    selected: Boolean,
    requester: FocusRequester,
    leftmost: Boolean,
    rightmost: Boolean,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val secondary = MaterialTheme.colorScheme.secondary
    Surface(
        onClick = {},
        modifier = Modifier
            .focusRequester(requester)
            .focusProperties {
                if (leftmost) left = FocusRequester.Cancel
                if (rightmost) right = FocusRequester.Cancel
            }
            // A tab is selected as soon as it gains focus.
            .onFocusChanged {
                focused = it.isFocused
                if (it.isFocused) onClick()
            },
        shape = ClickableSurfaceDefaults.shape(CircleShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) Color.White else Color.Transparent,
            focusedContainerColor = if (selected) Color.White else GlassTokens.ActiveFill,
            pressedContainerColor = secondary.copy(alpha = 0.25f),
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(GlassTokens.FocusOutlineWidth, secondary),
                shape = CircleShape,
            ),
        ),
        glow = ClickableSurfaceDefaults.glow(
            focusedGlow = Glow(elevationColor = secondary.copy(alpha = 0.45f), elevation = 12.dp),
        ),
    ) {
        Text(
            text = label,
            color = when {
                selected -> Color.Black
                focused -> Color.White
                else -> Color.White.copy(alpha = 0.7f)
            },
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
        )
    }
}

/** Scrolls the card into view when needed, then requests focus, retrying once after 50 ms. */
private suspend fun focusCard(
    cards: List<CreditCard>,
    gridState: LazyGridState,
    tab: CreditsTab,
    tabFocus: List<FocusRequester>,
    cardFocus: List<FocusRequester>,
    index: Int,
) {
    // This fallback is why tabFocus and tab are passed in at all.
    if (cards.isEmpty()) {
        // No credits for this scope: fall back to the selected tab instead of losing focus.
        try { tabFocus[tab.ordinal].requestFocus() } catch (_: Throwable) {}
        return
    }
    // Clamps an index left over from a longer list. After switching from 12 cards to 5, an
    // entryIndex of 9 becomes 4.
    val i = index.coerceIn(0, cards.lastIndex)
    if (gridState.layoutInfo.visibleItemsInfo.none { it.index == i }) {
        gridState.scrollToItem(i)
        // Waits one frame after scrolling so the newly composed card's requester is attached
        // before focus is requested.
        withFrameNanos {}
    }
    try {
        cardFocus[i].requestFocus()
    } catch (_: Throwable) {
        // requestFocus throws when its requester isn't attached to a node yet. A single retry
        // after 50 ms covers late composition, and a second failure is ignored.
        delay(50)
        try {
            cardFocus[i].requestFocus()
        } catch (_: Throwable) {}
    }
}

/** Scrolls the scope row into view when needed, then requests focus, retrying once after 50 ms. */
private suspend fun focusScope(
    scopeCount: Int,
    railState: LazyListState,
    scopeFocus: List<FocusRequester>,
    index: Int,
) {
    // No seasons means the rail isn't composed, so there is nothing to focus.
    if (scopeCount == 0) return
    // Clamps to the rail's range, 0 (All seasons) through seasons.size.
    val i = index.coerceIn(0, scopeCount - 1)
    if (railState.layoutInfo.visibleItemsInfo.none { it.index == i }) {
        railState.scrollToItem(i)
        // Waits one frame after scrolling so the newly composed row's requester is attached before
        // focus is requested.
        withFrameNanos {}
    }
    try {
        scopeFocus[i].requestFocus()
    } catch (_: Throwable) {
        // Same single delayed retry as focusCard, and a second failure is ignored.
        delay(50)
        try {
            scopeFocus[i].requestFocus()
        } catch (_: Throwable) {}
    }
}
