/*
 * Holds values handed in by an enclosing composable and, when invoked, draws one vertically
 * scrolling pane: a meta line and overview text, then, if showExtras is set, info rows and several
 * chip sections. Size and selection results flow back out through the shared MutableState holders:
 * the pane size, the top block size and the width of the last chip column, plus (row index, item
 * index) pairs written to selectedState when a chip is picked. While enabled, a Back key-down is
 * consumed and turned into a call to onAction. The two BringIntoViewRequesters let the caller
 * scroll either the top block or the last chip column into view.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite

/**
 * Scrollable content of the expanded details pane: meta line, overview,
 * info rows and the focusable chip sections. The values it needs from the
 * enclosing composable are passed in as constructor properties.
 */
class DetailsExpandedPaneContent(
    val chips: ArrayList<ChipRow>,
    val focusedChip: ChipRow,
    val focusFlags: FloatArray,
    val items: List<Unit>,
    val enabled: Boolean,
    val sectionIndex: Int?,
    val onAction: () -> Unit,
    val paneSizeState: MutableState<IntSize>,
    val selectedState: MutableState<Pair<Int, Int>>,
    val bringIntoView: BringIntoViewRequester,
    val showExtras: Boolean,
    val meta: MetaPreview,
    val directorChip: ChipRow,
    val castTitle: String,
    val networkChip: ChipRow,
    val bringIntoView2: BringIntoViewRequester,
    val focusRequester: FocusRequester,
    val boxSizeState: MutableState<IntSize>,
    val titleText: String,
    val overview: String,
    val genresLabel: String,
    val genreChip: ChipRow,
    val headline: String,
    val extraLines: ArrayList<Pair<String, String>>,
    val seriesLabel: String,
    val seasonLabel: String,
    val episodeLabel: String,
    val enrichment: ExpandedEnrichment,
    val slotState: SlotState,
    val directors: List<NamedFocusTarget>,
    val directorFocus: List<FocusRequester>,
    val castMembers: ArrayList<NamedFocusTarget>?,
    val castFocus: List<FocusRequester>,
    val networksLabel: String,
    val networkItems: List<NamedFocusTarget>,
    val networkFocus: List<FocusRequester>,
    val networks: List<NamedFocusTarget>,
    val networkRowFocus: List<FocusRequester>,
    val rowWidthState: MutableState<Int>,
    val genreTitle: String
) {
    /**
     * Declared as the invoke operator so an instance can be called like a composable function, for
     * example content().
     */
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun invoke() {
        // Because onSizeChanged comes before verticalScroll, paneSizeState gets the visible pane
        // size from fillMaxSize, not the full scrolled content height; the padding sits inside the
        // scroll, so it scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .onSizeChanged { paneSizeState.value = it }
                .onPreviewKeyEvent { event ->
                    if (enabled && event.type == KeyEventType.KeyDown && event.key == Key.Back) {
                        // Returning true consumes the event, so this Back press is not passed on
                        // to other key handlers.
                        onAction()
                        true
                    } else {
                        // Any other key, any key-up or repeat, and every event while enabled is
                        // false fall through unhandled.
                        false
                    }
                }
                .verticalScroll(rememberScrollState())
                .padding(PANE_CARD_PADDING)
        ) {
            // Groups the meta line, overview and info rows so that bringIntoView targets this
            // block and boxSizeState records its size; the chip sections further down are outside
            // it.
            Column(
                modifier = Modifier
                    .bringIntoViewRequester(bringIntoView)
                    .onSizeChanged { boxSizeState.value = it }
            ) {
                PaneMetaLine(meta, titleText)
                // The type string picks the layout: "series" here and "movie" in the lower block,
                // with every other value taking the else branches.
                val type = meta.type
                Spacer(Modifier.height(12.dp))
                Text(
                    text = overview,
                    color = LocalPlayerWhite.current.copy(alpha = 0.85f),
                    style = MaterialTheme.typography.bodyMedium
                )
                // Held as lambdas because the headline and extra lines land in different TripleRow
                // positions depending on the type.
                val headlineSlot: @Composable () -> Unit = { Text(text = headline) }
                val extraLinesSlot: @Composable () -> Unit = {
                    extraLines.forEach { (label, value) -> Text(text = "$label $value") }
                }
                if (showExtras) {
                    Spacer(Modifier.height(SECTION_GAP))
                    // Series get one row (series label, headline, extra lines); every other type
                    // gets two rows: season, episode and headline, then budget, revenue and extra
                    // lines.
                    if (type == "series") {
                        TripleRow({ Text(text = seriesLabel) }, headlineSlot, extraLinesSlot)
                    } else {
                        TripleRow({ Text(text = seasonLabel) }, { Text(text = episodeLabel) }, headlineSlot)
                        Spacer(Modifier.height(SECTION_GAP))
                        // Budget and revenue appear only once slotState is LOADED; a null value is
                        // drawn as empty text through orEmpty.
                        TripleRow(
                            { if (slotState == SlotState.LOADED) Text(text = enrichment.budget.orEmpty()) },
                            { if (slotState == SlotState.LOADED) Text(text = enrichment.revenue.orEmpty()) },
                            extraLinesSlot
                        )
                    }
                    Spacer(Modifier.height(SECTION_GAP))
                    FocusableChipSection(chips, selectedState, genresLabel, genreChip)
                }
            }
            // From here on the content sits outside the inner column, so it is not covered by
            // bringIntoView or boxSizeState.
            if (showExtras) {
                Spacer(Modifier.height(SECTION_GAP))
                val type = meta.type
                if (type == "movie") {
                    // indexOf gives -1 when directorChip is not in chips, and that -1 then becomes
                    // the row part of every pair stored below.
                    val directorIndex = chips.indexOf(directorChip)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(EXPANDED_COLUMN_GAP),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Directors use the inline layout and store their own position as the item
                        // index, for example (directorIndex, 0) for the first director.
                        ChipSection(
                            stringResource(R.string.details_pane_director),
                            directors,
                            false,
                            SlotState.LOADED,
                            directorFocus,
                            { selectedState.value = directorIndex to it },
                            { directorChip to it },
                            ChipLayout.INLINE
                        )
                        // The weighted box gives the cast the rest of the row width. Cast indices
                        // are shifted by directors.size so both share one index space under
                        // directorChip: with 2 directors, cast chip 0 is stored as (directorIndex,
                        // 2).
                        Box(Modifier.weight(1f)) {
                            // Cast chips share the director row, after the directors.
                            ChipSection(
                                castTitle,
                                castMembers ?: emptyList(),
                                false,
                                SlotState.LOADED,
                                castFocus,
                                { selectedState.value = directorIndex to directors.size + it },
                                { directorChip to directors.size + it }
                            )
                        }
                    }
                } else {
                    // Types other than movie show the cast as a single focusable chip section
                    // keyed by directorChip, with no separate director list.
                    FocusableChipSection(chips, selectedState, castTitle, directorChip)
                }
                Spacer(Modifier.height(SECTION_GAP))
                // networkItems are indexed after the networks list under networkChip: with 3
                // networks, item 1 is stored as (networkIndex, 4). The same offset applies even
                // when the networks row itself is not shown.
                val networkIndex = chips.indexOf(networkChip)
                val networkItemsSection: @Composable () -> Unit = {
                    ChipSection(
                        networksLabel,
                        networkItems,
                        false,
                        slotState,
                        networkFocus,
                        { selectedState.value = networkIndex to networks.size + it },
                        { networkChip to networks.size + it }
                    )
                }
                // Series show the networks inline with the items beside them in a weighted box;
                // other types show only the items section.
                if (type == "series") {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(EXPANDED_COLUMN_GAP),
                        verticalAlignment = Alignment.Top
                    ) {
                        ChipSection(
                            stringResource(R.string.details_pane_networks),
                            networks,
                            false,
                            slotState,
                            networkRowFocus,
                            { selectedState.value = networkIndex to it },
                            { networkChip to it },
                            ChipLayout.INLINE
                        )
                        Box(Modifier.weight(1f)) {
                            networkItemsSection()
                        }
                    }
                } else {
                    networkItemsSection()
                }
                Spacer(Modifier.height(SECTION_GAP))
                // This last column is the second scroll target, and only its width is written to
                // rowWidthState.
                Column(
                    modifier = Modifier
                        .bringIntoViewRequester(bringIntoView2)
                        .onSizeChanged { rowWidthState.value = it.width }
                ) {
                    // The callback writes the reported offset into focusFlags at the given index;
                    // an index at or beyond focusFlags.size throws ArrayIndexOutOfBoundsException.
                    FocusableChipSection(chips, selectedState, genreTitle, focusedChip, true, slotState) { index, offset ->
                        focusFlags[index] = offset
                    }
                }
            }
            // Placed last in the scrolling column; alpha(0f) only hides it, so it still takes its
            // 1dp of layout space and stays focusable through focusRequester.
            if (chips.isEmpty()) {
                // Invisible focus target so the pane can still take focus without chips.
                Box(
                    Modifier
                        .size(1.dp)
                        .alpha(0f)
                        .focusRequester(focusRequester)
                        .focusable()
                )
            }
        }
    }
}
