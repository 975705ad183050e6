/*
 * Renders the expanded details pane for a TV title: a description, a grid of facts, and chip rows
 * for genres, starring people, companies and keywords. DetailsExpandedContent turns its inputs
 * into ChipRow values that hold names, focus requesters and click handlers. It picks one entry
 * chip to focus and records the focused chip as a (row, chip) pair. That pair decides which block
 * is scrolled into view and whether a start-edge key press leaves the pane. ChipSection draws each
 * row as a shimmer, a placeholder, a focusable PaneChip or a StaticPaneChip. Focus is requested
 * only after the pane has first been laid out.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.shimmerEffect
import app.selvivia.androidtv.ui.screens.details.ExpandedChipRef
import app.selvivia.androidtv.ui.screens.details.ExpandedChipRow
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.ui.theme.GlassTokens
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite
import kotlin.math.abs

@OptIn(ExperimentalFoundationApi::class)
val ExpandedEdgeBringIntoViewSpec = object : BringIntoViewSpec {
    // Scrolls only as far as needed to bring the nearer edge of the target into view.
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float {
        // Offset and size are measured along the scroll axis, relative to the container's start.
        val trailingEdge = offset + size
        return when {
            // The target is fully visible, so nothing scrolls.
            offset >= 0f && trailingEdge <= containerSize -> 0f
            // The target is bigger than the container and already spans both edges, so scrolling
            // would not show more of it.
            offset < 0f && trailingEdge > containerSize -> 0f
            // Otherwise the smaller move wins. With a container of 100, an offset of -10 and a
            // size of 30, the start edge is 10 away and the end edge is 80 away, so this returns
            // -10. With an offset of 90 and a size of 30, the end edge (120) overshoots by 20,
            // which is less than 90, so it returns 20.
            abs(offset) < abs(trailingEdge - containerSize) -> offset
            else -> trailingEdge - containerSize
        }
    }
}

/**
 * The compact fill is fainter and is used for the companies and keywords rows. The outline is
 * drawn only on unfocused and static chips.
 */
val ChipFill = Color.White.copy(alpha = 0.10f)
val CompactChipFill = Color.White.copy(alpha = 0.06f)
val ChipOutline = Color.White.copy(alpha = 0.12f)
/**
 * Widths of the three placeholder chips that ShimmerChipRow draws while a row is loading.
 */
val SHIMMER_CHIP_WIDTHS = listOf(84.dp, 108.dp, 68.dp)
/**
 * Builds every row and fact of the pane and owns its focus and scroll state. When showPeople is
 * false, genres, cast and directors are all dropped.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun DetailsExpandedContent(
    hero: MetaPreview,
    languageCode: String?,
    countryCodes: List<String>?,
    releaseDate: String?,
    firstAirDate: String?,
    lastAirDate: String?,
    directors: List<String>?,
    enrichment: ExpandedEnrichment?,
    enrichmentLoading: Boolean,
    showPeople: Boolean,
    entryFocus: TakeoverEntryFocus,
    onExit: () -> Unit,
    restoreRef: ExpandedChipRef?,
    onGenreClick: (String) -> Unit,
    onCastClick: (String) -> Unit,
    onKeywordClick: (String) -> Unit,
    onCompanyClick: (String) -> Unit,
    onNetworkClick: (String) -> Unit,
    modifier: Modifier = Modifier,
    status: String?,
) {
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val description = decodeHtmlEntities(hero.description ?: "")
    val genres = if (showPeople) paneGenres(hero) else null
    val cast = if (showPeople) paneCast(hero) else null
    val languageName = resolveLanguageName(languageCode)
    val countryNames = resolveCountryNames(countryCodes)
    val releasedText = releaseDate?.let { formatLocalizedDateSkeleton(it, "yMMMd") }
    val firstAiredText = firstAirDate?.let { formatLocalizedDateSkeleton(it, "yMMMd") }
    val lastAiredText = lastAirDate?.let { formatLocalizedDateSkeleton(it, "yMMMd") }
    val keywords = enrichment?.keywords?.takeIf { it.isNotEmpty() }
    // Enrichment that has arrived wins over the loading flag. A non-null enrichment with
    // enrichmentLoading still true gives LOADED.
    val slotState = when {
        enrichment != null -> SlotState.LOADED
        enrichmentLoading -> SlotState.LOADING
        else -> SlotState.UNAVAILABLE
    }
    val genresLabel = stringResource(R.string.details_pane_genres)
    val starringLabel = stringResource(R.string.details_pane_starring)
    val keywordsLabel = stringResource(R.string.details_pane_keywords)
    // Each requester list is keyed on its name list, so index i of the requesters always matches
    // index i of the names.
    val genreRequesters = remember(genres) { List(genres?.size ?: 0) { FocusRequester() } }
    val castRequesters = remember(cast) { List(cast?.size ?: 0) { FocusRequester() } }
    val keywordRequesters = remember(keywords) { List(keywords?.size ?: 0) { FocusRequester() } }
    // Measured keyword chip widths, NaN until known.
    val keywordWidths = remember(keywords) { FloatArray(keywords?.size ?: 0) { Float.NaN } }
    // Directors are shown only for movies, and they join the starring row rather than getting a
    // row of their own.
    val shownDirectors = if (showPeople && hero.type == "movie" && directors != null) directors else emptyList()
    val directorRequesters = remember(shownDirectors) { List(shownDirectors.size) { FocusRequester() } }
    // Directors come before the cast, in both the names and the requesters. With 2 directors and 3
    // cast members, index 3 is the second cast member, and clicking it calls onCastClick with that
    // name.
    val starringNames = shownDirectors + (cast ?: emptyList())
    val starringRequesters = directorRequesters + castRequesters
    val genresRow = genres?.let { names ->
        ChipRow(genresLabel, names, genreRequesters) { index: Int -> onGenreClick(names[index]) }
    }
    // Any non-null cast list still produces a row, even an empty one, and ChipSection then shows a
    // dash.
    val starringRow = if (cast == null && shownDirectors.isEmpty()) {
        null
    } else {
        ChipRow(starringLabel, starringNames, starringRequesters) { index: Int -> onCastClick(starringNames[index]) }
    }
    val keywordsRow = keywords?.let { names ->
        ChipRow(keywordsLabel, names, keywordRequesters) { index: Int -> onKeywordClick(names[index]) }
    }
    val companiesLabel = stringResource(R.string.details_pane_production_companies)
    // Networks are used only for series, and only the first two are kept.
    val networks = if (hero.type == "series") (enrichment?.networks ?: emptyList()).take(2) else emptyList()
    val companies = enrichment?.productionCompanies ?: emptyList()
    val networkRequesters = remember(networks) { List(networks.size) { FocusRequester() } }
    val companyRequesters = remember(companies) { List(companies.size) { FocusRequester() } }
    val companyNames = networks + companies
    val companyRowRequesters = networkRequesters + companyRequesters
    // Networks come first in the row, production companies after them.
    val companiesRow = companyNames.takeIf { it.isNotEmpty() }?.let { names ->
        ChipRow(companiesLabel, names, companyRowRequesters) { index: Int ->
            if (index < networks.size) {
                onNetworkClick(networks[index])
            } else {
                onCompanyClick(companies[index - networks.size])
            }
        }
    }
    // Absent rows are dropped, so the row index held in focusedCell refers to this list. If genres
    // are missing, the starring row becomes index 0.
    val chipRows = listOfNotNull(genresRow, starringRow, companiesRow, keywordsRow)
    val rowSizes = remember(chipRows) { chipRows.map { it.names.size } }
    val castRowIndex = if (shownDirectors.isNotEmpty()) chipRows.indexOf(starringRow) else null
    // Attached to the outer column, so the pane itself can take focus when there is no chip to
    // land on.
    val holderRequester = remember { FocusRequester() }
    // Landing prefers the first genre, then the first starring name, then the holder.
    val landing = when {
        (genres?.size ?: 0) > 0 -> ExpandedLanding.GENRES
        starringNames.size > 0 -> ExpandedLanding.CAST
        else -> ExpandedLanding.HOLDER
    }
    // The saved chip is found again by its name in the row's current list, taking the first match.
    // If the name is gone, restored is null and the landing choice is used instead.
    val restored = restoreRef?.let { ref ->
        val rowNames = when (ref.row) {
            ExpandedChipRow.GENRES -> genres ?: emptyList()
            ExpandedChipRow.CAST -> starringNames
            ExpandedChipRow.COMPANIES -> companyNames
            ExpandedChipRow.KEYWORDS -> keywords ?: emptyList()
        }
        val index = rowNames.indexOf(ref.name)
        if (index >= 0) ref.row to index else null
    }
    val entryRequester = if (restored != null) {
        val index = restored.second
        when (restored.first) {
            // The index came from the same name list whose requesters were sized to it, so the
            // lookup stays in range.
            ExpandedChipRow.GENRES -> genreRequesters[index]
            ExpandedChipRow.CAST -> starringRequesters[index]
            ExpandedChipRow.COMPANIES -> companyRowRequesters[index]
            ExpandedChipRow.KEYWORDS -> keywordRequesters[index]
        }
    } else {
        when (landing) {
            // first() cannot fail here, because landing is GENRES only when genres are non-empty
            // and CAST only when starringNames are non-empty.
            ExpandedLanding.GENRES -> genreRequesters.first()
            ExpandedLanding.CAST -> starringRequesters.first()
            ExpandedLanding.HOLDER -> keywordRequesters.firstOrNull() ?: holderRequester
        }
    }
    // Focused chip as (row index, chip index).
    val focusedCell = remember { mutableStateOf(0 to 0) }
    val topBringIntoView = remember { BringIntoViewRequester() }
    val bottomBringIntoView = remember { BringIntoViewRequester() }
    val topSize = remember { mutableStateOf<IntSize?>(null) }
    val bottomSize = remember { mutableStateOf<IntSize?>(null) }
    // The rectangles below are widened by the card padding above and below each block, so the
    // padding scrolls into view along with the content.
    val paddingPx = with(LocalDensity.current) { PANE_CARD_PADDING.toPx() }
    // Reruns whenever the focused cell or either block's size changes. The genres row pulls the
    // whole top block into view, and the companies and keywords rows pull the whole bottom block.
    // The starring row is left to the chips' own bring-into-view. When chipRows is empty, no row
    // matches and only the top branch can run.
    LaunchedEffect(focusedCell.value, topSize.value, bottomSize.value) {
        val rowIndex = focusedCell.value.first
        val focusedRow = chipRows.getOrNull(rowIndex)
        if (focusedRow == null || focusedRow === genresRow) {
            // The rectangle is in the block's own coordinates. If the block is 300 px tall and the
            // padding is 24 px, the requested area runs from -24 to 324.
            topSize.value?.let { size ->
                topBringIntoView.bringIntoView(
                    Rect(0f, -paddingPx, size.width.toFloat(), size.height + paddingPx),
                )
            }
        } else if (focusedRow === companiesRow || focusedRow === keywordsRow) {
            bottomSize.value?.let { size ->
                bottomBringIntoView.bringIntoView(
                    Rect(0f, -paddingPx, size.width.toFloat(), size.height + paddingPx),
                )
            }
        }
    }
    // Calling requestFocus on a FocusRequester before its node is composed and attached does not
    // work. The flag flips to true on the first layout pass, and because it stays true afterwards,
    // the effect requests focus only once.
    val layoutReady = remember { mutableStateOf(false) }
    LaunchedEffect(layoutReady.value) {
        if (layoutReady.value) entryRequester.requestFocus()
    }
    // Keyed on Unit, so the requester chosen at first composition is registered, and that same one
    // is unregistered on dispose.
    DisposableEffect(Unit) {
        entryFocus.register(entryRequester)
        onDispose { entryFocus.unregister(entryRequester) }
    }

    // A row that is absent gets rowIndex -1 and has no requesters, so it renders only static
    // content and never reports focus.
    @Composable
    fun FocusableChipSection(
        title: String,
        row: ChipRow?,
        compact: Boolean,
        slotState: SlotState = SlotState.LOADED,
        layout: ChipLayout = ChipLayout.SCROLL,
        trailing: (@Composable () -> Unit)? = null,
    ) {
        val rowIndex = chipRows.indexOf(row)
        // The focus callback is remembered per row index, so each chip writes its own (row, chip)
        // pair into focusedCell.
        ChipSection(
            title = title,
            names = row?.names ?: emptyList(),
            compact = compact,
            slotState = slotState,
            focusRequesters = row?.requesters,
            onFocusedIndex = remember(rowIndex) { { index: Int -> focusedCell.value = rowIndex to index } },
            onClick = row?.onClick,
            layout = layout,
            inlineContent = trailing,
        )
    }

    // Every scrollable container composed inside the pane, such as the horizontal chip rows, uses
    // the minimal edge scroll defined above.
    CompositionLocalProvider(LocalBringIntoViewSpec provides ExpandedEdgeBringIntoViewSpec) {
        Column(
            modifier = modifier
                .onGloballyPositioned { layoutReady.value = true }
                .onPreviewKeyEvent { event ->
                    // Moving toward the start edge from the first chip of a row leaves the pane.
                    val towardStart = if (isRtl) Key.DirectionRight else Key.DirectionLeft
                    // Only a key-down on the recorded first chip exits. In right-to-left layouts
                    // the right key is the start direction. Returning true consumes the key, so
                    // focus does not also move.
                    if (event.type == KeyEventType.KeyDown && event.key == towardStart &&
                        focusedCell.value.second == 0
                    ) {
                        onExit()
                        true
                    } else {
                        false
                    }
                }
                .focusRequester(holderRequester)
                .focusable(),
            verticalArrangement = Arrangement.spacedBy(SECTION_GAP),
        ) {
            // Top block: description, genres and facts. Its measured size drives the genres-row
            // scroll above.
            Column(
                modifier = Modifier
                    .bringIntoViewRequester(topBringIntoView)
                    .onSizeChanged { topSize.value = it },
                verticalArrangement = Arrangement.spacedBy(SECTION_GAP),
            ) {
                if (description.isNotEmpty()) {
                    Text(
                        text = description,
                        color = LocalPlayerWhite.current,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                if (showPeople) {
                    FocusableChipSection(genresLabel, genresRow, compact = false)
                }
                // Status receives the enrichment slot state, so it shimmers while loading and is
                // blank when enrichment is unavailable. Other facts show a dash when their value
                // is null.
                TripleRow(
                    left = {
                        ValueFact(stringResource(R.string.details_pane_language), languageName)
                    },
                    middle = {
                        ValueFact(
                            stringResource(R.string.details_pane_countries),
                            countryNames.takeIf { it.isNotEmpty() }?.joinToString(", "),
                        )
                    },
                    right = {
                        ValueFact(stringResource(R.string.details_pane_status), status, slotState)
                    },
                )
                TripleRow(
                    left = {
                        ValueFact(stringResource(R.string.details_pane_released), releasedText)
                    },
                    middle = {
                        ValueFact(stringResource(R.string.details_pane_first_aired), firstAiredText)
                    },
                    right = {
                        ValueFact(stringResource(R.string.details_pane_last_aired), lastAiredText)
                    },
                )
            }
            // The starring row wraps instead of scrolling. It sits outside both measured blocks,
            // which is why the scroll effect leaves it alone.
            if (showPeople) {
                FocusableChipSection(starringLabel, starringRow, compact = false, layout = ChipLayout.WRAP)
            }
            // Bottom block: companies and keywords. Its size drives the scroll for those rows.
            Column(
                modifier = Modifier
                    .bringIntoViewRequester(bottomBringIntoView)
                    .onSizeChanged { bottomSize.value = it },
                verticalArrangement = Arrangement.spacedBy(SECTION_GAP),
            ) {
                // Only these two rows take the enrichment slot state. Genres and starring use the
                // LOADED default.
                FocusableChipSection(companiesLabel, companiesRow, compact = true, slotState = slotState)
                FocusableChipSection(keywordsLabel, keywordsRow, compact = true, slotState = slotState)
            }
        }
    }
}
/**
 * The first two cells split the remaining width equally, and the third has a fixed width.
 */
@Composable
internal fun TripleRow(
    left: @Composable () -> Unit,
    middle: @Composable () -> Unit,
    right: @Composable () -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(EXPANDED_COLUMN_GAP),
        verticalAlignment = Alignment.Top,
    ) {
        Box(modifier = Modifier.weight(1f)) { left() }
        Box(modifier = Modifier.weight(1f)) { middle() }
        Box(modifier = Modifier.width(EXPANDED_COLUMN_2_WIDTH)) { right() }
    }
}
/**
 * The slot state is checked before emptiness, so a loading row shows a shimmer whatever names it
 * has. Any inline content is appended after the chips in every chip layout.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ChipSection(
    title: String,
    names: List<String>,
    compact: Boolean,
    slotState: SlotState,
    focusRequesters: List<FocusRequester>?,
    onFocusedIndex: (Int) -> Unit,
    onClick: ((Int) -> Unit)?,
    layout: ChipLayout = ChipLayout.SCROLL,
    inlineContent: (@Composable () -> Unit)? = null,
) {
    val chips: @Composable () -> Unit = {
        names.forEachIndexed { index, name ->
            val requester = focusRequesters?.getOrNull(index)
            // A chip becomes focusable and clickable only when it has both a requester and a click
            // handler. Otherwise it is drawn static.
            if (requester != null && onClick != null) {
                PaneChip(name, compact, requester, { onFocusedIndex(index) }, { onClick(index) }, Modifier)
            } else {
                StaticPaneChip(name, compact)
            }
        }
        inlineContent?.invoke()
    }
    Column {
        FactLabel(title)
        Spacer(Modifier.height(LABEL_TO_CHIPS_GAP))
        when {
            slotState == SlotState.LOADING -> ShimmerChipRow(compact = compact)
            // A non-breaking space keeps one line of height without showing any text.
            slotState == SlotState.UNAVAILABLE -> GhostChipText(text = "\u00A0", compact = compact)
            names.isEmpty() -> GhostChipText(text = "—", compact = compact)
            layout == ChipLayout.WRAP -> FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(CHIP_GAP),
                verticalArrangement = Arrangement.spacedBy(CHIP_GAP),
            ) {
                chips()
            }
            layout == ChipLayout.INLINE -> Row(
                horizontalArrangement = Arrangement.spacedBy(CHIP_GAP),
                verticalAlignment = Alignment.Top,
            ) {
                chips()
            }
            else -> Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(CHIP_GAP),
                verticalAlignment = Alignment.Top,
            ) {
                chips()
            }
        }
    }
}
/**
 * The focus ring is drawn by the outer border modifier from local focus state, while the Surface's
 * own focused border is removed and its focused scale is 1, so the chip does not grow. Only
 * gaining focus is reported through onFocusChanged.
 */
@Composable
internal fun PaneChip(
    name: String,
    compact: Boolean,
    focusRequester: FocusRequester,
    onFocusChanged: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(if (compact) COMPACT_CHIP_RADIUS else CHIP_RADIUS)
    val fill = if (compact) CompactChipFill else ChipFill
    val surfaceShape = ClickableSurfaceDefaults.shape(shape = shape)
    val colors = ClickableSurfaceDefaults.colors(
        containerColor = fill,
        focusedContainerColor = GlassTokens.ActiveFill,
    )
    val border = ClickableSurfaceDefaults.border(
        border = Border(BorderStroke(1.dp, ChipOutline), shape = shape),
        focusedBorder = Border.None,
    )
    val scale = ClickableSurfaceDefaults.scale(focusedScale = 1f)
    val focusedModifier = modifier
        .focusRequester(focusRequester)
        .onFocusChanged { state ->
            focused.value = state.isFocused
            if (state.isFocused) onFocusChanged()
        }
    Surface(
        onClick = onClick,
        modifier = focusedModifier
            .border(
                width = GlassTokens.FocusOutlineWidth,
                color = if (focused.value) MaterialTheme.colorScheme.secondary else Color.Transparent,
                shape = shape,
            ),
        shape = surfaceShape,
        colors = colors,
        scale = scale,
        border = border,
    ) {
        ChipText(name, compact)
    }
}
/**
 * Has the same fill, outline and text as an unfocused PaneChip, but takes no focus and no clicks.
 */
@Composable
internal fun StaticPaneChip(name: String, compact: Boolean) {
    val shape = RoundedCornerShape(if (compact) COMPACT_CHIP_RADIUS else CHIP_RADIUS)
    val fill = if (compact) CompactChipFill else ChipFill
    Box(
        modifier = Modifier
            .background(color = fill, shape = shape)
            .border(1.dp, ChipOutline, shape),
    ) {
        ChipText(name, compact)
    }
}
/**
 * Shared by real chips and shimmer placeholders, so both have the same padding and single-line
 * height. The compact variant uses smaller type and padding.
 */
@Composable
internal fun ChipText(name: String, compact: Boolean) {
    val style = if (compact) MaterialTheme.typography.labelMedium else MaterialTheme.typography.bodyMedium
    Text(
        text = name,
        color = LocalPlayerWhite.current.copy(alpha = 0.92f),
        style = style,
        maxLines = 1,
        modifier = Modifier.padding(
            horizontal = if (compact) COMPACT_CHIP_PADDING_H else CHIP_PADDING_H,
            vertical = if (compact) COMPACT_CHIP_PADDING_V else CHIP_PADDING_V,
        ),
    )
}
/**
 * Each placeholder holds a non-breaking space in ChipText, so it gets a real chip's height while
 * its width comes from the fixed list.
 */
@Composable
internal fun ShimmerChipRow(compact: Boolean) {
    val shape = RoundedCornerShape(if (compact) COMPACT_CHIP_RADIUS else CHIP_RADIUS)
    Row(
        horizontalArrangement = Arrangement.spacedBy(CHIP_GAP),
    ) {
        SHIMMER_CHIP_WIDTHS.forEach { w ->
            Box(
                modifier = Modifier
                    .width(w)
                    .clip(shape)
                    .shimmerEffect(),
            ) {
                ChipText("\u00A0", compact)
            }
        }
    }
}
/**
 * Uses the same style and padding as chip text, so a dash or a blank lines up with where chips
 * would sit.
 */
@Composable
internal fun GhostChipText(text: String, compact: Boolean) {
    Text(
        text = text,
        color = LocalPlayerWhite.current.copy(alpha = 0.92f),
        style = if (compact) MaterialTheme.typography.labelMedium else MaterialTheme.typography.bodyMedium,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        modifier = Modifier.padding(
            horizontal = if (compact) COMPACT_CHIP_PADDING_H else CHIP_PADDING_H,
            vertical = if (compact) COMPACT_CHIP_PADDING_V else CHIP_PADDING_V,
        ),
    )
}
/**
 * LOADED shows the value, or a dash when the value is null. LOADING shows a fixed-width shimmer
 * box around a non-breaking space. UNAVAILABLE shows only the non-breaking space, with no shimmer.
 */
@Composable
internal fun ValueFact(
    label: String,
    value: String?,
    slotState: SlotState = SlotState.LOADED,
) {
    Column {
        FactLabel(label)
        Spacer(Modifier.height(4.dp))
        val text: String = when (slotState) {
            SlotState.LOADED -> value ?: "—"
            else -> "\u00A0"
        }
        val boxModifier = if (slotState == SlotState.LOADING) {
            Modifier
                .width(SHIMMER_VALUE_WIDTH)
                .clip(RoundedCornerShape(COMPACT_CHIP_RADIUS))
                .shimmerEffect()
        } else {
            Modifier
        }
        Box(modifier = boxModifier) {
            Text(
                text = text,
                color = LocalPlayerWhite.current,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
/**
 * Layout constants shared by the pane. The compact values apply to the companies and keywords
 * rows.
 */
val CHIP_GAP = 8.dp
val LABEL_TO_CHIPS_GAP = 6.dp
val EXPANDED_COLUMN_GAP = 42.dp
val EXPANDED_COLUMN_2_WIDTH = 180.dp
val SECTION_GAP = 16.dp
val SHIMMER_VALUE_WIDTH = 92.dp
val CHIP_RADIUS = 6.dp
val CHIP_PADDING_H = 10.dp
val CHIP_PADDING_V = 4.dp
val COMPACT_CHIP_RADIUS = 5.dp
val COMPACT_CHIP_PADDING_H = 8.dp
val COMPACT_CHIP_PADDING_V = 3.dp
