/*
 * Builds the player's audio menu on a two-column frame. TrackTakeoverFrame places the heading over
 * a rail of FacetRow entries and a pane, and moves focus between them on D-pad right and left.
 * AudioTakeoverContent holds the state: the facet shown, which is set as soon as a facet gains
 * focus; the language drill-down, which Back clears; and an AudioFocusBook written with the column
 * and track last focused. The pane shows the audio settings, an empty notice or the track list,
 * whose landing row holds paneRequester. Focus starts on the rail one frame after the menu opens.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.components.SubtitleTrackRow
import app.selvivia.androidtv.ui.player.AudioSettingsCallbacks
import app.selvivia.androidtv.ui.player.AudioTrackInfo

/** Vertical gap between the track rows of the audio and subtitle menus. */
val TRACK_ROW_GAP = 6.dp

/**
 * The player's audio menu: a facet rail (the tracks, the audio language settings) beside the
 * facet's pane. Picking a track calls [onTrackClick]; Back inside a language drill-down closes it.
 */
@Composable
fun AudioTakeoverContent(
    logo: String?,
    title: String,
    tracks: List<AudioTrackInfo>,
    onTrackClick: (AudioTrackInfo) -> Unit,
    callbacks: AudioSettingsCallbacks,
    modifier: Modifier = Modifier,
    fills: SeasonRowFills = ScrimRowFills,
) {
    // The book starts on the facet column; the facet rows and track rows overwrite column and
    // trackIndex as focus moves.
    val book = remember { AudioFocusBook().apply { column = AudioColumn.FACETS } }
    var showSettings by remember { mutableStateOf(false) }
    var pick by remember { mutableStateOf<LanguagePick?>(null) }
    // One requester per facet, in the order of facets below. facetRequester is the one whose pane
    // is shown, so Left from the pane returns to that facet.
    val facetRequesters = remember { List(2) { FocusRequester() } }
    val facetRequester = facetRequesters[if (showSettings) 1 else 0]
    val paneRequester = remember { FocusRequester() }
    // Enabled only while a language pick is open; at other times Back reaches the handlers outside
    // the menu.
    BackHandler(enabled = pick != null) { pick = null }

    // Each label is paired with the showSettings value its facet shows: index 0 the tracks
    // (false), index 1 the settings (true), matching facetRequesters by index.
    val facets = listOf(
        stringResource(R.string.audio_facet_tracks) to false,
        stringResource(R.string.track_facet_settings) to true,
    )
    // Focusing a facet switches the pane without a click, and clicking a facet only moves focus
    // into the pane. The first facet gets blockUp and the last blockDown.
    TrackTakeoverFrame(
        logo = logo,
        title = title,
        modifier = modifier,
        facetRequester = facetRequester,
        paneRequester = paneRequester,
        facets = {
            facets.forEachIndexed { index, (label, settings) ->
                FacetRow(
                    label = label,
                    selected = showSettings == settings,
                    focusRequester = facetRequesters[index],
                    blockUp = index == 0,
                    blockDown = index == facets.lastIndex,
                    fills = fills,
                    onFocused = {
                        book.column = AudioColumn.FACETS
                        showSettings = settings
                    },
                    onClick = { runCatching { paneRequester.requestFocus() } },
                )
            }
        },
    ) {
        if (showSettings) {
            AudioSettingsPane(callbacks, pick, { pick = it }, paneRequester, fills)
        } else if (tracks.isEmpty()) {
            // The notice holds no paneRequester, so Right from the rail finds it unattached;
            // runCatching absorbs the throw and focus stays on the rail.
            PaneNotice(stringResource(R.string.audio_tracks_empty))
        } else {
            // Focus lands on the playing track, or on the first one.
            val landing = tracks.indexOfFirst { it.isSelected }.coerceAtLeast(0)
            // landing: with tracks [A, B, C] and B selected it is 1; with none selected,
            // indexOfFirst gives -1, which is coerced to 0.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(top = FOCUS_RING_ROOM, bottom = CONTENT_INSET_TOP.dp),
                verticalArrangement = Arrangement.spacedBy(TRACK_ROW_GAP),
            ) {
                // Only the landing row carries paneRequester and the others get null, so entering
                // the pane always targets the landing row. Focusing any row records PANE and that
                // row's index in the book.
                itemsIndexed(tracks) { index, track ->
                    SubtitleTrackRow(
                        label = track.displayName,
                        isSelected = track.isSelected,
                        onClick = { onTrackClick(track) },
                        language = null,
                        addon = null,
                        addonId = null,
                        focusRequester = if (index == landing) paneRequester else null,
                        isFirst = index == 0,
                        isLast = index == tracks.lastIndex,
                        onFocused = {
                            book.column = AudioColumn.PANE
                            book.trackIndex = index
                        },
                        onNavigateLeft = { runCatching { facetRequester.requestFocus() } },
                    )
                }
            }
        }
    }
    // The menu opens on the facet rail.
    LaunchedEffect(Unit) {
        // Waiting one frame lets the rail lay out and attach its requesters; without the wait,
        // requestFocus would throw, be swallowed, and leave focus unset.
        withFrameNanos { }
        runCatching { facetRequester.requestFocus() }
    }
}

/**
 * The two-column layout shared by the audio and subtitle menus: the title over a facet rail of
 * [SEASON_COLUMN_WIDTH] and the pane. D-pad right on the rail moves into the pane and D-pad left
 * in the pane returns to the rail.
 */
@Composable
internal fun TrackTakeoverFrame(
    logo: String?,
    title: String,
    modifier: Modifier,
    facetRequester: FocusRequester,
    paneRequester: FocusRequester,
    facets: @Composable ColumnScope.() -> Unit,
    pane: @Composable () -> Unit,
) {
    // The heading shows title, or the logo string when title is empty; with both empty or null it
    // is blank.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(start = CONTENT_INSET_START.dp, end = CONTENT_INSET_END.dp, top = CONTENT_INSET_TOP.dp),
    ) {
        // The logo is artwork the player already shows behind the menu; the title names the item.
        Text(
            text = title.ifEmpty { logo.orEmpty() },
            style = MaterialTheme.typography.headlineSmall,
            maxLines = 1,
        )
        Spacer(Modifier.height(HEADING_BOTTOM_GAP.dp))
        Row(modifier = Modifier.fillMaxSize()) {
            // The rail sees key events before the focused facet. A Right key-down is consumed even
            // if the pane request fails, so default focus search never runs; key-ups and other
            // keys pass through.
            Column(
                modifier = Modifier
                    .width(SEASON_COLUMN_WIDTH.dp)
                    .fillMaxHeight()
                    .onPreviewKeyEvent { event ->
                        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionRight) {
                            runCatching { paneRequester.requestFocus() }
                            true
                        } else {
                            false
                        }
                    },
                verticalArrangement = Arrangement.spacedBy(TRACK_ROW_GAP),
                content = facets,
            )
            Spacer(Modifier.width(COLUMN_GAP.dp))
            // Likewise, every Left key-down inside the pane is taken here before the pane's
            // content sees it, so no pane content can use Left for itself.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .onPreviewKeyEvent { event ->
                        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionLeft) {
                            runCatching { facetRequester.requestFocus() }
                            true
                        } else {
                            false
                        }
                    },
            ) { pane() }
        }
    }
}

/** One facet of the rail: a season-style row that reports when it gains focus. */
@Composable
internal fun FacetRow(
    label: String,
    selected: Boolean,
    focusRequester: FocusRequester,
    blockUp: Boolean,
    blockDown: Boolean,
    fills: SeasonRowFills,
    onFocused: () -> Unit,
    onClick: () -> Unit,
) {
    // hasFocus is true while the SeasonRow inside holds focus, so onFocused runs as focus enters
    // the facet. selected marks the facet whose pane is shown, drawn in fills.selected.
    Box(modifier = Modifier.onFocusChanged { if (it.hasFocus) onFocused() }) {
        SeasonRow(
            label = label,
            selected = selected,
            highlighted = false,
            subtitle = null,
            focusRequester = focusRequester,
            blockUp = blockUp,
            blockDown = blockDown,
            onClick = onClick,
            onLongPress = {},
            selectedColor = fills.selected,
        )
    }
}
