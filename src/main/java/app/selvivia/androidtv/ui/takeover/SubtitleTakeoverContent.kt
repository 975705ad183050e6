/*
 * Builds the subtitle menu on TrackTakeoverFrame: a rail of five facet rows, where focusing a row
 * sets the highlighted facet, and a pane whose content switches on that facet. Focus moves between
 * the two through one requester per rail row and a single pane requester, which every pane takes.
 * Pane rows send focus back through returnToRail. A SubtitleFocusBook records which column last
 * took focus, and the LanguagePick state is held here for the settings pane, so that Back can
 * clear it.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.ui.components.SubtitleSource
import app.selvivia.androidtv.ui.components.SubtitleTrackRow
import app.selvivia.androidtv.ui.components.SubtitleTrackRowItem
import app.selvivia.androidtv.ui.player.SubtitleSettingsCallbacks
import app.selvivia.androidtv.ui.player.SubtitleStyleCallbacks

/**
 * The player's subtitle menu: a facet rail (Off, the file's own tracks, the addons' tracks, Style,
 * Settings) beside the facet's pane. Picking a track, or Off (null), calls [onTrackClick] and then
 * [onDismiss]. The rail opens on the source of the [selectedTrack].
 */
@Composable
fun SubtitleTakeoverContent(
    logo: String?,
    title: String,
    embedded: List<Subtitle>,
    external: List<Subtitle>,
    selectedTrack: Subtitle?,
    styleCallbacks: SubtitleStyleCallbacks,
    settingsCallbacks: SubtitleSettingsCallbacks,
    onTrackClick: (Subtitle?) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    fills: SeasonRowFills = ScrimRowFills,
) {
    // A null facet is the settings pane.
    val facets: List<SubtitleSource?> = remember {
        // The list order is the rail order, and the requesters are built from facets.size, so an
        // index into facets is also an index into facetRequesters.
        listOf(SubtitleSource.OFF, SubtitleSource.EMBEDDED, SubtitleSource.EXTERNAL, SubtitleSource.STYLE, null)
    }
    // The book starts on the rail column, which matches the focus request made after the first
    // frame.
    val book = remember { SubtitleFocusBook().apply { column = SubtitleColumn.FACETS } }
    // No selected track gives Off, and a track whose id is among the embedded tracks gives
    // Embedded. Any other selected track lands on External, including one that is in neither list.
    val initialSource = when {
        selectedTrack == null -> SubtitleSource.OFF
        embedded.any { it.id == selectedTrack.id } -> SubtitleSource.EMBEDDED
        else -> SubtitleSource.EXTERNAL
    }
    // highlighted is remembered, so a later change to selectedTrack does not move the rail; only
    // focusing a rail row changes it.
    var highlighted by remember { mutableStateOf<SubtitleSource?>(initialSource) }
    // null means no language pick is open; the settings pane reads the pick and sets it through
    // the callback passed below.
    var pick by remember { mutableStateOf<LanguagePick?>(null) }
    val facetRequesters = remember { List(facets.size) { FocusRequester() } }
    val paneRequester = remember { FocusRequester() }
    // highlighted is only ever set to a member of facets, so indexOf finds it here; the frame and
    // the opening focus request both use this requester.
    val facetRequester = facetRequesters[facets.indexOf(highlighted)]
    // The lambda reads highlighted when it runs, so focus returns to the facet whose pane is
    // showing; runCatching absorbs the exception requestFocus throws when a requester is not
    // attached.
    val returnToRail: () -> Unit = { runCatching { facetRequesters[facets.indexOf(highlighted)].requestFocus() } }
    // Enabled only while a pick is open, so in every other state Back goes on to outer handlers.
    BackHandler(enabled = pick != null) { pick = null }

    // Every track choice, Off included, goes through here: it reports the choice and then closes
    // the menu.
    val onPick: (Subtitle?) -> Unit = { track ->
        onTrackClick(track)
        onDismiss()
    }
    TrackTakeoverFrame(
        logo = logo,
        title = title,
        modifier = modifier,
        facetRequester = facetRequester,
        paneRequester = paneRequester,
        facets = {
            facets.forEachIndexed { index, source ->
                val label = when (source) {
                    SubtitleSource.OFF -> stringResource(R.string.subtitle_facet_off)
                    // The embedded and addon facets pass their list sizes to the string resources
                    // as the track counts.
                    SubtitleSource.EMBEDDED -> stringResource(R.string.subtitle_facet_embedded, embedded.size)
                    SubtitleSource.EXTERNAL -> stringResource(R.string.subtitle_facet_external, external.size)
                    SubtitleSource.STYLE -> stringResource(R.string.subtitle_facet_style)
                    null -> stringResource(R.string.track_facet_settings)
                }
                // blockUp on the first row and blockDown on the last keep vertical moves inside
                // the rail. Because focusing a row highlights it at once, the pane follows the
                // rail without a click.
                FacetRow(
                    label = label,
                    selected = highlighted == source,
                    focusRequester = facetRequesters[index],
                    blockUp = index == 0,
                    blockDown = index == facets.lastIndex,
                    fills = fills,
                    onFocused = {
                        book.column = SubtitleColumn.FACETS
                        highlighted = source
                    },
                    onClick = {
                        // Off has no pane to enter: clicking it turns subtitles off.
                        if (source == SubtitleSource.OFF) onPick(null)
                        else runCatching { paneRequester.requestFocus() }
                    },
                )
            }
        },
    ) {
        // The facet is bound to a local so that the track branch below compares against the same
        // value the when matched.
        when (val source = highlighted) {
            // The Off pane is a single row that is both first and last and takes the pane
            // requester, so a move into the pane lands on it.
            SubtitleSource.OFF -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(top = FOCUS_RING_ROOM, bottom = CONTENT_INSET_TOP.dp),
            ) {
                item {
                    SubtitleTrackRow(
                        label = stringResource(R.string.subtitle_facet_off),
                        isSelected = selectedTrack == null,
                        onClick = { onPick(null) },
                        language = null,
                        addon = null,
                        addonId = null,
                        focusRequester = paneRequester,
                        isFirst = true,
                        isLast = true,
                        onFocused = { book.column = SubtitleColumn.PANE },
                        onNavigateLeft = returnToRail,
                    )
                }
            }
            // Both track facets share one layout; they differ only in which list they show.
            SubtitleSource.EMBEDDED, SubtitleSource.EXTERNAL -> {
                val tracks = if (source == SubtitleSource.EMBEDDED) embedded else external
                if (tracks.isEmpty()) {
                    PaneNotice(stringResource(R.string.subtitle_facet_empty))
                } else {
                    // The pane-focus flag is handed to the track rows as isFocusInRightColumn; the
                    // rows receive the same list as both their subtitles and their right-column
                    // tracks.
                    val isFocusInPane = remember { mutableStateOf(false) }
                    // Focus lands on the selected track, or on the first one.
                    val target = tracks.indexOfFirst { it.id == selectedTrack?.id }.coerceAtLeast(0)
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(top = FOCUS_RING_ROOM, bottom = CONTENT_INSET_TOP.dp),
                        verticalArrangement = Arrangement.spacedBy(TRACK_ROW_GAP),
                    ) {
                        // A missing or unmatched selection gives indexOfFirst -1, and
                        // coerceAtLeast turns that into 0, which is the first track.
                        SubtitleTrackRowItem(
                            subtitles = tracks,
                            selectedTrack = selectedTrack,
                            onTrackSelected = onPick,
                            targetTrackIndex = target,
                            rightFocusRequester = paneRequester,
                            rightTracks = tracks,
                            isFocusInRightColumn = isFocusInPane,
                            returnFocusToLeftRail = returnToRail,
                        )
                    }
                }
            }
            // The style and settings panes take the same pane requester as the track panes; the
            // settings pane also receives the pick and a setter, so it can open and close the pick
            // that Back clears.
            SubtitleSource.STYLE -> SubtitleStylePane(styleCallbacks, paneRequester, returnToRail, fills)
            null -> SubtitleSettingsPane(settingsCallbacks, pick, { pick = it }, paneRequester, fills)
        }
    }
    // The menu opens on the facet of the current subtitle source.
    LaunchedEffect(Unit) {
        // Waits one frame so the rail rows have attached their requesters before the request is
        // made; a request made earlier could throw and be swallowed by runCatching.
        withFrameNanos { }
        runCatching { facetRequester.requestFocus() }
    }
}
