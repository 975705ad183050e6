/*
 * Draws the streams step of a TV takeover: a start-side column with logo, info line and lazy addon
 * chips ("All", one per addon URL, optional refresh), beside a lazy list of stream rows. Groups
 * pass through streamEntries into filteredEntries for the active addon, and an effect copies them
 * into the shown list only after any vertical glide ends. StreamsFocusBook records which column
 * holds focus; the key handler, chip callbacks and entryFocus move focus through focusFilter and
 * focusListEntry, which scroll targets into view first. First list focus waits for a
 * current-stream match, the end of loading or a two-second hold.
 */
package app.selvivia.androidtv.ui.takeover

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.ui.components.DetailHeroLogo
import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.focus.GlideDirection
import app.selvivia.androidtv.ui.focus.dropGatedVerticalRepeat
import app.selvivia.androidtv.ui.focus.LocalColumnGlideActive
import app.selvivia.androidtv.ui.focus.rememberVerticalGlide
import app.selvivia.androidtv.ui.player.hasStreamFingerprint
import app.selvivia.androidtv.domain.stremio.streamKey
import app.selvivia.androidtv.ui.theme.GlassTokens

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Streams-phase content: addon filter column on the start side, the stream rows of the
 * active filter on the end side.
 */

val ROW_GAP = 10.dp
val CARD_PADDING_HORIZONTAL = 14.dp
/**
 * Vertical card padding is tied to the gap between stream rows, so changing ROW_GAP also changes
 * the height of every row and chip.
 */
val CARD_PADDING_VERTICAL = ROW_GAP
val NAME_TO_ADDON_GAP = 12.dp
val NAME_TO_DESCRIPTION_GAP = 4.dp

/**
 * The tag icon size reuses the horizontal card padding, and the same value also sizes the chip
 * spinner and the refresh icon and sets the empty-notice gap, so changing the padding changes all
 * of them.
 */
val CURRENT_TAG_ICON = CARD_PADDING_HORIZONTAL
val CURRENT_TAG_GAP = 6.dp
val AwardsGreen = Color(0xFF66BB6A)

private val EMPTY_NOTICE_CIRCLE = 64.dp
private val EMPTY_NOTICE_ICON = 34.dp
private val EMPTY_NOTICE_GAP = CURRENT_TAG_ICON

/**
 * Draws a play icon and a one-line bold label, both in AwardsGreen; StreamRow shows it only under
 * the row whose index equals the matched current-stream index.
 */
@Composable
fun CurrentStreamTag(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
                imageVector = Icons.Default.PlayCircle,
                contentDescription = null,
                modifier = Modifier.size(CURRENT_TAG_ICON),
                tint = AwardsGreen,
        )
        Spacer(Modifier.width(CURRENT_TAG_GAP))
        Text(
                text = text,
                color = AwardsGreen,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Single focusable stream row; the current stream's row keeps the focused fill. [blockUp] and
 * [blockDown] keep focus from leaving the list's first and last rows.
 */
@Composable
fun StreamRow(
        entry: StreamEntry,
        currentLabel: String?,
        rowFills: SeasonRowFills,
        focusRequester: FocusRequester,
        blockUp: Boolean,
        blockDown: Boolean,
        onClick: () -> Unit,
        onFocused: () -> Unit,
) {
    val containerColor = if (currentLabel != null) rowFills.selected else rowFills.resting
    TakeoverRowSurface(
            onClick,
            {},
            focusRequester,
            blockUp,
            blockDown,
            Modifier.fillMaxWidth(),
            containerColor,
            rowFills.selected,
            false,
            false,
            onFocused,
    ) {
        Column(
                Modifier.padding(
                        horizontal = CARD_PADDING_HORIZONTAL,
                        vertical = CARD_PADDING_VERTICAL,
                ),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name takes all width left over by the addon label (weight 1f), so the addon
                // name stays pinned to the end edge; a null name draws as empty text, not as the
                // word null.
                Text(
                        text = entry.stream.name.orEmpty(),
                        modifier = Modifier.weight(1f),
                        color = GlassTokens.RowText,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                )
                Spacer(Modifier.width(NAME_TO_ADDON_GAP))
                Text(
                        text = entry.addonName.orEmpty(),
                        color = DimText,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall,
                )
            }
            val description = entry.stream.description
            // A null, empty or whitespace-only description adds neither text nor the spacer above
            // it, so rows without one stay compact.
            if (!description.isNullOrBlank()) {
                Spacer(Modifier.height(NAME_TO_DESCRIPTION_GAP))
                Text(
                        text = description,
                        color = DimText,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelSmall,
                )
            }
            // currentLabel is non-null only for the matched row, so this tag and the selected
            // resting fill above always appear together.
            if (currentLabel != null) {
                Spacer(Modifier.height(NAME_TO_DESCRIPTION_GAP))
                CurrentStreamTag(currentLabel)
            }
        }
    }
}

/** Centered loading spinner with an optional caption. */
@Composable
fun StreamsLoadingBox(text: String?) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(color = MaterialTheme.colorScheme.secondary)
            // The spacer is added only with a caption, so a bare spinner stays exactly centred.
            if (text != null) {
                Spacer(Modifier.width(12.dp))
                Text(text, color = DimText, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * Chip order follows addonUrls, not streamGroups, so an addon without a group still gets a chip
 * (with a spinner while loading). A null onRefresh removes the refresh item. currentStream and
 * currentAddonUrl pick the marked row, and entryFocus receives a lambda for moving focus back into
 * this content from outside.
 */
@Composable
fun StreamsTakeoverContent(
        logoUrl: String?,
        title: String?,
        subtitle: String?,
        streamGroups: List<AddonStreamGroup>,
        addonUrls: List<String>,
        addonNameByUrl: Map<String, String>,
        loading: Boolean,
        currentStream: Stream?,
        currentAddonUrl: String?,
        currentLabel: String,
        entryFocus: TakeoverEntryFocus,
        onStreamSelected: (Stream, String) -> Unit,
        modifier: Modifier = Modifier,
        rowFills: SeasonRowFills = CanvasRowFills,
        preferredAddonUrl: String?,
        onRefresh: (() -> Unit)?,
) {
    val scope = rememberCoroutineScope()
    // Starting in LIST means the first ready entry focus goes to a stream row; the focus handlers
    // keep column current, and focusFilter reads refreshFocused from the same book.
    val focusBook = remember { StreamsFocusBook().apply { column = StreamsColumn.LIST } }
    val refreshFocusRequester = remember { FocusRequester() }
    // True while focus is anywhere inside the stream column; the chip list reads it to mark the
    // active chip.
    val streamsColumnFocused = remember { mutableStateOf(false) }
    var activeAddon by remember { mutableStateOf<String?>(null) }
    // Written by a chip when it gains focus and copied into activeAddon by an effect, so moving
    // through the chips re-filters the list without a click.
    val pendingAddon = remember { mutableStateOf<String?>(null) }
    // Each increment asks the list to take focus at its initial row; the value 0 is skipped, so
    // nothing moves on first composition.
    val listEntryTick = remember { mutableIntStateOf(0) }

    // Chip list: "All" first, then the enabled addons in manifest order.
    val chips = remember(addonUrls) { listOf<String?>(null) + addonUrls }
    // A null activeAddon finds the "All" chip at index 0; an addon that is no longer in addonUrls
    // gives -1, which is raised to 0.
    val activeChipIndex = chips.indexOf(activeAddon).coerceAtLeast(0)
    // Rebuilt whenever addonUrls changes so there is exactly one requester per chip; chips.size
    // includes the "All" chip but not the refresh item.
    val chipRequesters = remember(addonUrls) { List(chips.size) { FocusRequester() } }

    // Keyed by row key and filled by getOrPut as rows compose, so a requester exists only for rows
    // that have been composed at least once; this is why focusListEntry scrolls and waits a frame
    // before asking.
    val rowRequesters = remember { mutableStateMapOf<String, FocusRequester>() }

    val chipListState = rememberLazyListState()
    val streamListState = rememberLazyListState()

    val chipGate = remember { DpadRepeatGate() }
    val streamGate = remember { DpadRepeatGate() }

    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // In right-to-left layouts the chip column sits on the right, so the two horizontal keys swap
    // roles.
    val towardChipsKey = if (isRtl) Key.DirectionRight else Key.DirectionLeft
    val towardStreamsKey = if (isRtl) Key.DirectionLeft else Key.DirectionRight

    // Addons that have delivered a group; a chip whose addon is missing here while loading shows a
    // spinner instead of a count.
    val loadedAddons = remember(streamGroups) { streamGroups.map { it.addonUrl }.toSet() }
    val allEntries = remember(streamGroups) { streamEntries(null, streamGroups) }
    // Counts use the same filter as the rows, so a chip's number equals the rows it shows; a group
    // of 5 streams of which 2 are neither direct-playable nor external counts 3.
    val entryCountByAddon =
            remember(streamGroups) {
                streamGroups.associate { group ->
                    group.addonUrl to streamEntries(null, listOf(group)).size
                }
            }

    // filteredEntries follows the filter at once, while shownEntries, which the list draws, lags
    // behind until the swap effect below copies it in.
    val filteredEntries = remember(activeAddon, streamGroups) { streamEntries(activeAddon, streamGroups) }
    val shownEntries = remember { mutableStateOf(filteredEntries) }
    val entries = shownEntries.value

    // Stable, unique row keys: addon + source, with a "#n" suffix for repeats.
    val rowKeys =
            remember(entries) {
                // For entries from addon "a" with urls "u", "u" and blank, the keys are "a|u",
                // "a|u#1" and "a|nosrc"; the counter per base makes duplicates unique for
                // LazyColumn keys and the requester map.
                val seen = HashMap<String, Int>()
                entries.map { entry ->
                    val source =
                            entry.stream.url?.takeIf { it.isNotBlank() }
                                    ?: entry.stream.externalUrl?.takeIf { it.isNotBlank() }
                                    ?: "nosrc"
                    val base = entry.addonUrl + "|" + source
                    val count = seen.getOrDefault(base, 0).also { seen[base] = it + 1 }
                    if (count != 0) "$base#$count" else base
                }
            }

    // Torrent streams the active filter hides from the list.
    val hiddenTorrentCount =
            remember(activeAddon, streamGroups) {
                // Counts every stream whose streamType is "torrent" in the groups the filter
                // keeps; with the "All" filter that covers every group.
                val addon = activeAddon
                streamGroups
                        .filter { addon == null || it.addonUrl == addon }
                        .sumOf { group -> group.streams.count { it.streamType == "torrent" } }
            }

    // The suspend focus helpers read these refs, so after a scroll or delay they see the rows of
    // the latest composition, not the ones captured when they were launched.
    val entriesRef = rememberUpdatedState(entries)
    val rowKeysRef = rememberUpdatedState(rowKeys)

    // Focuses the chip at index, or the refresh item when that was last focused; the caller must
    // run it in a coroutine because it may scroll and wait.
    suspend fun focusFilter(index: Int) {
        if (focusBook.refreshFocused && onRefresh != null) {
            // requestFocus throws when the requester is not attached to a composed node, as
            // happens when the item is scrolled out of the lazy list, so each attempt is wrapped
            // and a failure leads to scrolling and one retry.
            if (runCatching { refreshFocusRequester.requestFocus() }.isSuccess) return
            // The refresh item sits after the last chip.
            chipListState.scrollToItem(chips.size)
            withFrameNanos {}
            runCatching { refreshFocusRequester.requestFocus() }
            return
        }
        if (chips.isEmpty()) return
        // An out-of-range index is clamped, so focusFilter(99) with three chips focuses the last
        // chip.
        val target = index.coerceIn(0, chips.lastIndex)
        // Scrolling only when the target is not visible avoids jumping the chip list when the chip
        // is already on screen; the empty frame lets the scrolled item compose before focus is
        // requested.
        if (chipListState.layoutInfo.visibleItemsInfo.none { it.index == target }) {
            chipListState.scrollToItem(target)
            withFrameNanos {}
        }
        if (runCatching { chipRequesters[target].requestFocus() }.isSuccess) return
        // One last attempt after 50 ms; if that also fails, focus stays where it was.
        delay(50L)
        runCatching { chipRequesters[target].requestFocus() }
    }

    // Focuses stream row index, clamped into the current rows, with the same scroll, one-frame
    // wait and single 50 ms retry as focusFilter.
    suspend fun focusListEntry(index: Int) {
        val current = entriesRef.value
        // With no rows to focus, focus goes to the active filter chip, so the takeover still holds
        // focus (and Back). initialStreamIndex returns 0 for an empty list, which is why this guard
        // is needed.
        if (current.isEmpty()) return focusFilter(activeChipIndex)
        val target = index.coerceIn(0, current.lastIndex)
        if (streamListState.layoutInfo.visibleItemsInfo.none { it.index == target }) {
            streamListState.scrollToItem(target)
            withFrameNanos {}
        }
        // The requester is looked up by the row key at that index, so after a list swap it finds
        // the requester of the row now at that position.
        val requester = rowKeysRef.value.getOrNull(target)?.let { rowRequesters[it] }
        if (requester != null && runCatching { requester.requestFocus() }.isSuccess) return
        delay(50L)
        rowKeysRef.value.getOrNull(target)?.let { rowRequesters[it] }?.let { retry ->
            runCatching { retry.requestFocus() }
        }
    }

    // Keyed on Unit, so it logs once, using the values from the first composition.
    LaunchedEffect(Unit) {
        Log.d(
                "StreamsTakeover",
                "groups=${streamGroups.size} addons=${addonUrls.size} loading=$loading " +
                        "hasCurrent=${currentStream != null} currentAddon=${currentAddonUrl != null}",
        )
    }

    // A focused chip stages its addon; applying it switches the list's filter.
    LaunchedEffect(pendingAddon.value) { activeAddon = pendingAddon.value }

    // The first lambda moves focus to a row only when it is in range and visible, and marks the
    // list column as focused. The second reports, per direction, either an unlimited amount or
    // zero depending on whether the list can still scroll that way.
    val verticalGlide =
            rememberVerticalGlide(
                    streamListState,
                    entries.size,
                    { index: Int ->
                        // Lands only on a row that exists and is on screen.
                        if (index in entries.indices &&
                                        streamListState.layoutInfo.visibleItemsInfo.any { it.index == index }
                        ) {
                            focusBook.column = StreamsColumn.LIST
                            scope.launch { focusListEntry(index) }
                        }
                    },
                    { direction: GlideDirection ->
                        when (direction) {
                            // An unlimited amount while the list can scroll backward, and zero at
                            // the top edge.
                            GlideDirection.START -> if (streamListState.canScrollBackward) Float.MAX_VALUE else 0f
                            GlideDirection.END -> if (streamListState.canScrollForward) Float.MAX_VALUE else 0f
                        }
                    },
                    entries,
                    500f,
            )

    // Tracks the row key at the top of the stream list, and the filter of the shown rows.
    val anchor = remember { object { var key: String? = null; var addon: String? = null } }
    // Runs after every composition, so anchor.key holds the key at the top of the list as last
    // drawn.
    SideEffect { anchor.key = rowKeys.getOrNull(streamListState.firstVisibleItemIndex) }

    // Swap in the new filter's rows once no glide is running.
    LaunchedEffect(filteredEntries) {
        // Identity check: after the swap below, shownEntries holds this same list, so the effect
        // returns at once instead of scrolling the list a second time.
        if (shownEntries.value === filteredEntries) return@LaunchedEffect
        // Waits while a glide is running, so the rows never change under an active glide.
        snapshotFlow { verticalGlide.active }.first { !it }
        val addon = activeAddon
        // With the same filter, the top row is kept; a new filter starts at the top.
        anchor.key = rowKeysRef.value.getOrNull(streamListState.firstVisibleItemIndex)
        // keepKey is kept only when the shown rows already belong to the same filter; for example,
        // with filter "a" and new streams arriving, the top row "a|u" moves from index 0 to 2 and
        // the list scrolls to 2 with its old offset, while switching from "All" to "a" starts at
        // 0.
        val keepKey = anchor.key.takeIf { anchor.addon == addon }
        val keepOffset = streamListState.firstVisibleItemScrollOffset
        anchor.addon = addon
        shownEntries.value = filteredEntries
        // Waits for the recomposition that updates entriesRef and rowKeysRef to the new list
        // before the new indices are looked up.
        snapshotFlow { entriesRef.value }.first { it === filteredEntries }
        val keepIndex = keepKey?.let { rowKeysRef.value.indexOf(it) } ?: -1
        if (keepIndex >= 0) {
            streamListState.scrollToItem(keepIndex, keepOffset)
        } else {
            streamListState.scrollToItem(0)
        }
    }

    val anyDirectPlayable = entries.any { it.stream.isDirectPlayable() }
    val hasFingerprint = hasStreamFingerprint(currentStream)
    // Null when no row matches the current stream; this index gets the current tag and also
    // decides whether the first focus must wait.
    val matchedIndex = matchedStreamIndex(entries, currentStream, currentAddonUrl)
    // The preferred addon has not delivered any rows yet while loading continues.
    val awaitingPreferredAddon =
            preferredAddonUrl != null && loading && entries.none { it.addonUrl == preferredAddonUrl }

    val holdExpired = remember { mutableStateOf(false) }
    // Holding only makes sense when there is a direct-playable row to fall back to and loading
    // continues, while either a fingerprinted current stream is still unmatched or the preferred
    // addon is still awaited.
    val holdForMatch =
            anyDirectPlayable && loading && ((hasFingerprint && matchedIndex == null) || awaitingPreferredAddon)
    // Restarts on every change of holdForMatch: the flag resets to false, and only an
    // uninterrupted two-second hold sets it true.
    LaunchedEffect(holdForMatch) {
        holdExpired.value = false
        if (holdForMatch) {
            delay(2_000L)
            holdExpired.value = true
        }
    }

    // Nothing is ready until the shown rows are the filtered rows. Then a match or the end of
    // loading is always enough. With a fingerprint, it waits for the hold to expire, even though
    // loading continues. Otherwise it needs a direct-playable row, and if the preferred addon is
    // still awaited, also the expired hold.
    val readyForEntryFocus =
            entries === filteredEntries &&
                    when {
                        matchedIndex != null -> true
                        !loading -> true
                        hasFingerprint -> anyDirectPlayable && holdExpired.value
                        !awaitingPreferredAddon -> anyDirectPlayable
                        else -> anyDirectPlayable && holdExpired.value
                    }

    val initialIndex = initialStreamIndex(entries, currentStream, currentAddonUrl)

    LaunchedEffect(readyForEntryFocus) {
        // The effect reruns when readiness flips; if the user has moved to the chips in the
        // meantime (column FILTERS), focus is not pulled back into the list.
        if (!readyForEntryFocus || focusBook.column != StreamsColumn.LIST) return@LaunchedEffect
        focusListEntry(initialIndex)
    }

    LaunchedEffect(listEntryTick.intValue) {
        // Reads entriesRef, not the captured entries, so a tick from a chip click uses the rows of
        // the latest composition.
        if (listEntryTick.intValue == 0) return@LaunchedEffect
        focusBook.column = StreamsColumn.LIST
        focusListEntry(initialStreamIndex(entriesRef.value, currentStream, currentAddonUrl))
    }

    DisposableEffect(chipRequesters) {
        // Outside code can call request to restore focus: the first chip when the filter column
        // was last used, otherwise the row at the top of the visible list. Disposal clears it so a
        // stale lambda is not kept after this content leaves.
        entryFocus.request = {
            scope.launch {
                if (focusBook.column == StreamsColumn.FILTERS) {
                    focusFilter(0)
                } else {
                    focusListEntry(streamListState.firstVisibleItemIndex)
                }
            }
        }
        onDispose { entryFocus.request = null }
    }

    // A preview handler on the outer box sees keys before the focused child, so column switches
    // are decided here and consumed (true) before default focus search can move focus.
    Box(
            modifier.fillMaxSize().onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) {
                    false
                } else if (event.key == towardChipsKey && focusBook.column == StreamsColumn.LIST) {
                    // Switching from the list goes to the active filter's chip, not to the first
                    // one.
                    focusBook.column = StreamsColumn.FILTERS
                    scope.launch { focusFilter(activeChipIndex) }
                    true
                } else if (event.key == towardStreamsKey &&
                                focusBook.column != StreamsColumn.LIST &&
                                !verticalGlide.active
                ) {
                    // Applies the staged addon now instead of waiting for its effect, then bumps
                    // the tick so the list effect focuses the initial row; during a glide the key
                    // is not consumed here.
                    activeAddon = pendingAddon.value
                    listEntryTick.intValue++
                    true
                } else {
                    false
                }
            },
    ) {
        Row(
                Modifier.fillMaxSize()
                        .padding(
                                start = CONTENT_INSET_START.dp,
                                top = CONTENT_INSET_TOP.dp - FOCUS_RING_ROOM,
                                end = CONTENT_INSET_END.dp,
                        ),
        ) {
            // Any focus inside this column marks FILTERS; the key preview filters vertical repeats
            // through chipGate separately from the stream list's gate.
            Column(
                    Modifier.width(SEASON_COLUMN_WIDTH.dp)
                            .fillMaxHeight()
                            .padding(top = FOCUS_RING_ROOM)
                            .onFocusChanged { if (it.hasFocus) focusBook.column = StreamsColumn.FILTERS }
                            .focusGroup()
                            .onPreviewKeyEvent { dropGatedVerticalRepeat(it, chipGate) },
            ) {
                DetailHeroLogo(logoUrl, title ?: "", Modifier.align(Alignment.Start), LOGO_WIDTH.dp, LOGO_HEIGHT.dp)
                Spacer(Modifier.height(LOGO_TO_INFO_GAP.dp))
                StreamsInfoLine(
                        subtitle = subtitle,
                        addonCount = streamGroups.size,
                        streamCount = allEntries.size,
                        modifier = Modifier.align(Alignment.Start),
                )
                // The line appears only when the active filter actually hides torrent streams,
                // with the count passed both as the plural quantity and as the format argument.
                if (hiddenTorrentCount > 0) {
                    Text(
                            text = pluralStringResource(
                                            R.plurals.player_streams_torrent_filtered_count,
                                            hiddenTorrentCount,
                                            hiddenTorrentCount,
                                    ),
                            modifier = Modifier.align(Alignment.Start),
                            color = DimText,
                            maxLines = 1,
                            style = MaterialTheme.typography.labelSmall,
                    )
                }
                // FOCUS_RING_ROOM is subtracted here and added back as the chip list's top content
                // padding, so the visual gap stays INFO_TO_SEASONS_GAP while the first chip's ring
                // is not clipped.
                Spacer(Modifier.height(INFO_TO_SEASONS_GAP.dp - FOCUS_RING_ROOM))
                LazyColumn(
                        modifier = Modifier.fillMaxWidth().weight(1f),
                        state = chipListState,
                        contentPadding = PaddingValues(top = FOCUS_RING_ROOM, bottom = CONTENT_INSET_TOP.dp),
                ) {
                    itemsIndexed(chips) { index, addonUrl ->
                        val count = if (addonUrl == null) allEntries.size else entryCountByAddon[addonUrl] ?: 0
                        val label =
                                if (addonUrl == null) {
                                    pluralStringResource(R.plurals.details_streams_stream_count, count, count)
                                } else {
                                    addonNameByUrl[addonUrl] ?: addonUrl
                                }
                        // The "All" chip never shows a spinner; an addon chip does while its group
                        // is missing and loading continues.
                        val waiting = addonUrl != null && addonUrl !in loadedAddons && loading
                        TakeoverRowSurface(
                                {
                                    // A click applies this filter at once and bumps the tick,
                                    // which moves focus into the stream list.
                                    activeAddon = addonUrl
                                    listEntryTick.intValue++
                                },
                                {},
                                chipRequesters[index],
                                index == 0,
                                index == chips.lastIndex && onRefresh == null,
                                Modifier.fillMaxWidth(),
                                // The active filter's chip stays marked while focus is in the list.
                                if (index == activeChipIndex && streamsColumnFocused.value) rowFills.selected else rowFills.resting,
                                rowFills.selected,
                                false,
                                false,
                                {
                                    // Focusing a chip clears refreshFocused, so a later
                                    // focusFilter targets a chip again, and stages this chip's
                                    // addon as the filter.
                                    focusBook.refreshFocused = false
                                    pendingAddon.value = addonUrl
                                },
                        ) {
                            Row(
                                    Modifier.padding(
                                            horizontal = CARD_PADDING_HORIZONTAL,
                                            vertical = CARD_PADDING_VERTICAL,
                                    ),
                                    verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                        text = label,
                                        modifier = Modifier.weight(1f),
                                        color = GlassTokens.RowText,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.labelSmall,
                                )
                                if (waiting) {
                                    CircularProgressIndicator(Modifier.size(CURRENT_TAG_ICON), strokeWidth = 2.dp)
                                } else if (addonUrl != null) {
                                    Text(
                                            text = count.toString(),
                                            color = DimText,
                                            style = MaterialTheme.typography.labelSmall,
                                    )
                                }
                            }
                        }
                    }
                    // The refresh item is the item after the last chip (index chips.size), which
                    // focusFilter scrolls to; it blocks downward focus because nothing follows it.
                    if (onRefresh != null) {
                        item {
                            TakeoverRowSurface(
                                    onRefresh,
                                    {},
                                    refreshFocusRequester,
                                    false,
                                    true,
                                    Modifier.fillMaxWidth(),
                                    rowFills.resting,
                                    rowFills.selected,
                                    false,
                                    false,
                                    { focusBook.refreshFocused = true },
                            ) {
                                Icon(
                                        imageVector = Icons.Default.Refresh,
                                        contentDescription = null,
                                        modifier = Modifier.padding(
                                                        horizontal = CARD_PADDING_HORIZONTAL,
                                                        vertical = CARD_PADDING_VERTICAL,
                                                )
                                                .size(CURRENT_TAG_ICON),
                                        tint = DimText,
                                )
                            }
                        }
                    }
                }
            }

            Spacer(Modifier.width(COLUMN_GAP.dp))

            // Besides marking LIST on focus, this records whether the list holds focus at all,
            // which decides if the active chip stays marked.
            Column(
                    Modifier.weight(1f)
                            .fillMaxHeight()
                            .onFocusChanged { state ->
                                streamsColumnFocused.value = state.hasFocus
                                if (state.hasFocus) focusBook.column = StreamsColumn.LIST
                            }
                            .focusGroup()
                            .onPreviewKeyEvent { dropGatedVerticalRepeat(it, streamGate) },
            ) {
                // A specific addon still loading shows a captioned spinner; "All" with no rows yet
                // while loading shows a bare spinner; no rows and no loading, or a filtered addon
                // that loaded nothing, shows the empty notice.
                if (activeAddon != null && activeAddon !in loadedAddons && loading) {
                    StreamsLoadingBox(stringResource(R.string.player_streams_loading_more))
                } else if (entries.isEmpty() && loading && activeAddon == null) {
                    StreamsLoadingBox(null)
                } else if (entries.isEmpty()) {
                    StreamsEmptyNotice(rowFills)
                } else {
                    CompositionLocalProvider(
                            LocalColumnGlideActive provides verticalGlide._active,
                    ) {
                        LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                state = streamListState,
                                verticalArrangement = Arrangement.spacedBy(ROW_GAP),
                        ) {
                            // Items are keyed by row key, so LazyColumn keeps a row's state across
                            // list swaps and duplicate sources do not clash.
                            itemsIndexed(entries, key = { index, _ -> rowKeys[index] }) { index, entry ->
                                val requester = rowRequesters.getOrPut(rowKeys[index]) { FocusRequester() }
                                StreamRow(
                                        entry = entry,
                                        currentLabel = if (index == matchedIndex) currentLabel else null,
                                        rowFills = rowFills,
                                        focusRequester = requester,
                                        blockUp = index == 0,
                                        blockDown = index == entries.lastIndex,
                                        onClick = { onStreamSelected(entry.stream, entry.addonUrl) },
                                        onFocused = { focusBook.column = StreamsColumn.LIST },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun StreamsEmptyNotice(rowFills: SeasonRowFills) {
    Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                    Modifier.size(EMPTY_NOTICE_CIRCLE)
                            .clip(CircleShape)
                            .background(rowFills.resting),
                    contentAlignment = Alignment.Center,
            ) {
                Icon(
                        imageVector = Icons.Default.ErrorOutline,
                        contentDescription = null,
                        modifier = Modifier.size(EMPTY_NOTICE_ICON),
                        tint = DimText,
                )
            }
            Spacer(Modifier.size(EMPTY_NOTICE_GAP))
            Text(
                    text = stringResource(R.string.player_error_no_streams),
                    style = MaterialTheme.typography.titleMedium,
                    color = GlassTokens.RowText,
            )
        }
    }
}

// Dimmed subtitle + addon-count + stream-count line.

@Composable
fun StreamsInfoLine(
        subtitle: String?,
        addonCount: Int,
        streamCount: Int,
        modifier: Modifier,
) {
    // A blank subtitle is treated as absent, so the line never starts with a stray separator.
    val subtitleClean = subtitle?.takeIf { it.isNotBlank() }
    val addonText =
            if (addonCount > 0) {
                pluralStringResource(
                        R.plurals.details_streams_addon_count,
                        addonCount,
                        addonCount,
                )
            } else null
    val streamText =
            if (streamCount > 0) {
                pluralStringResource(
                        R.plurals.details_streams_stream_count,
                        streamCount,
                        streamCount,
                )
            } else null
    // For a null subtitle, 3 addons and 0 streams, only the addon count is shown; when all three
    // parts are absent, nothing is drawn.
    val text = listOfNotNull(subtitleClean, addonText, streamText).joinToString(" · ")
    if (text.isEmpty()) return
    // Ellipsize so a long line is truncated, never wrapped.
    Text(
            text = text,
            modifier = modifier,
            color = DimText,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
    )
}

/** The current stream's row if present, else the first direct-playable row, else the first row. */
fun initialStreamIndex(entries: List<StreamEntry>, stream: Stream?, addonUrl: String?): Int =
        matchedStreamIndex(entries, stream, addonUrl)
                ?: entries.indexOfFirst { it.stream.isDirectPlayable() }.takeIf { it >= 0 }
                ?: 0

/** Row of [stream], matched by url first and by stream key second, limited to [addonUrl] if given. */
fun matchedStreamIndex(entries: List<StreamEntry>, stream: Stream?, addonUrl: String?): Int? {
    // Scans rows in order and returns the first index that passes predicate and, when addonUrl is
    // given, comes from that addon; for example, with addonUrl "b" a url match in addon "a" at
    // index 0 is skipped for one in "b" at index 4.
    fun firstMatch(predicate: (Stream) -> Boolean): Int? {
        val index =
                entries.indexOfFirst { entry ->
                    predicate(entry.stream) && (addonUrl == null || entry.addonUrl == addonUrl)
                }
        return index.takeIf { it >= 0 }
    }
    if (stream != null) {
        // A blank url is treated as absent, so the search falls through to the key match instead
        // of matching other rows with blank urls.
        val url = stream.url?.takeIf { it.isNotBlank() }
        if (url != null) {
            firstMatch { it.url == url }?.let { return it }
        }
        // Runs only when the url match found nothing; streamKey is applied to both the current
        // stream and each candidate, and a null key skips this step.
        val key = streamKey(stream)
        if (key != null) {
            firstMatch { streamKey(it) == key }?.let { return it }
        }
    }
    // Reached for a null stream or when neither match finds a row; initialStreamIndex then falls
    // back to the first direct-playable row or 0.
    return null
}

/** Rows of the given addon (all addons when null); direct-playable and external streams only. */
fun streamEntries(addonUrl: String?, groups: List<AddonStreamGroup>): List<StreamEntry> =
        groups
                .filter { addonUrl == null || it.addonUrl == addonUrl }
                .flatMap { group -> group.streams.map { StreamEntry(group.addonUrl, group.addonName, it) } }
                .filter { it.stream.isDirectPlayable() || it.stream.streamType == "external" }
