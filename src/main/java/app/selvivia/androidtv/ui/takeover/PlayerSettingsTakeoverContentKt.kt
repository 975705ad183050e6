/*
 * Builds the player-settings takeover, in which a rail of facets sits to one side and the selected
 * facet's pane fills the rest. Focus picks the facet: a rail row gaining focus sets selectedFacet.
 * A shared PlayerSettingsFocusBook, fed by a PlayerSettingsFocusHandler on each column, records
 * which column holds focus and whether a row owns horizontal keys. The outer key handler reads it
 * to turn forward and back into jumps between rail and pane. Playback and Display panes are
 * PlayerPaneSection data laid out by PlayerSettingsRowsPane, while Controls has a reorder list and
 * a landing picker that swap in place.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.AudioOutputMode
import app.selvivia.androidtv.domain.model.PLAYER_CONTROL_IDS
import app.selvivia.androidtv.domain.model.PlayerControlEntry
import app.selvivia.androidtv.domain.model.StatusLinePosition
import app.selvivia.androidtv.ui.components.GlassActionRow
import app.selvivia.androidtv.ui.components.GlassReorderList
import app.selvivia.androidtv.ui.components.GlassSectionHeader
import app.selvivia.androidtv.ui.components.ProvideTvPivotOffset
import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.focus.dropGatedVerticalRepeat
import app.selvivia.androidtv.ui.player.PlayerSettingsCallbacks
import app.selvivia.androidtv.ui.player.normalizeControls
import app.selvivia.androidtv.ui.screens.settings.audioOutputModeLabelRes
import app.selvivia.androidtv.ui.theme.GlassTokens

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fixed width of the facet rail; the settings pane beside it takes whatever width is left through
 * weight(1f).
 */
val RAIL_WIDTH = 150.dp

val NESTED_ROW_INDENT = 20.dp

/**
 * The player-settings page body: a narrow facet rail on the left and the selected facet's
 * pane (playback, display or controls) filling the rest.
 */
@Composable
fun PlayerSettingsTakeoverContent(
    callbacks: PlayerSettingsCallbacks,
    modifier: Modifier = Modifier,
    colors: TakeoverColors,
) {
    // Key handlers and click lambdas are not suspending, so every focus move below is launched in
    // this scope.
    val scope = rememberCoroutineScope()
    // Starts on RAIL to match the first LaunchedEffect, which focuses the first facet's rail row.
    val focusBook = remember { PlayerSettingsFocusBook().apply { column = PlayerSettingsColumn.RAIL } }
    // The rail lists every facet in enum order, so a facet's ordinal is both its rail index and
    // its index into facetRequesters.
    val facets = PlayerSettingsFacet.entries
    // Set when a rail row gains focus, not only on click, so moving through the rail swaps the
    // pane as focus moves.
    val selectedFacet = remember { mutableStateOf(facets.first()) }
    val facetRequesters = remember { List(facets.size) { FocusRequester() } }
    // Read by focusFacet to decide whether a rail row must be scrolled into view before it can
    // take focus.
    val railState = rememberLazyListState()
    // Hidden focus target that holds focus while the controls pane swaps its content.
    val parkRequester = remember { FocusRequester() }
    val controls = normalizeControls(callbacks.controls)
    // True while the controls pane shows the landing picker instead of its reorder list; the back
    // key reads it to close the picker before leaving the pane.
    val pickingLanding = remember { mutableStateOf(false) }
    val controlsListState = rememberLazyListState()
    // Two list states per facet, one per pane column; PlayerSettingsRowsPane indexes them by
    // column, so each facet may lay out at most two columns. They are remembered here, above the
    // pane, so scroll positions survive switching facets.
    val playbackListStates = remember { List(2) { LazyListState() } }
    val displayListStates = remember { List(2) { LazyListState() } }
    // Entry and landing requesters shared with the panes, so rail-side code can focus a pane's
    // first row without knowing its layout.
    val paneRequesters = remember { PaneRequesters() }
    // Separate repeat gates for rail and pane, each handed to dropGatedVerticalRepeat in that
    // column's own preview key handler.
    val railRepeatGate = remember { DpadRepeatGate() }
    val paneRepeatGate = remember { DpadRepeatGate() }
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Back and forward follow layout direction: a Row mirrors under RTL, putting the rail on the
    // right, so RIGHT then leads back to it. Under LTR, LEFT is backKey and RIGHT is forwardKey.
    val backKey = if (isRtl) Key.DirectionRight else Key.DirectionLeft
    val forwardKey = if (isRtl) Key.DirectionLeft else Key.DirectionRight

    // Brings the facet's rail item into view (waiting a frame only after a scroll) and focuses
    // it, retrying once after a short delay if the request throws.
    suspend fun focusFacet(facet: PlayerSettingsFacet) {
        val index = facet.ordinal
        // Scrolls only when the row is not laid out, then waits one frame so the scrolled-in row
        // is composed and its requester attached before focus is asked of it.
        if (railState.layoutInfo.visibleItemsInfo.none { it.index == index }) {
            railState.scrollToItem(index)
            withFrameNanos { }
        }
        // A second failure is swallowed, so a requester that never attaches leaves focus where it
        // was instead of failing the coroutine.
        if (runCatching { facetRequesters[index].requestFocus() }.isFailure) {
            delay(50)
            runCatching { facetRequesters[index].requestFocus() }
        }
    }

    // Scrolls the selected facet's pane to its top, waits a frame and focuses its entry row,
    // retrying once after a short delay if the request throws.
    suspend fun focusPaneEntry() {
        // Scrolls to item 0 only when it is off screen, since each pane's entry row is the first
        // row of its first column.
        suspend fun scrollIn(state: LazyListState) {
            if (state.layoutInfo.visibleItemsInfo.none { it.index == 0 }) {
                state.scrollToItem(0)
            }
        }

        // Only the first column's list is scrolled because the entry requesters sit on that
        // column's first row (see PlayerSettingsRowsPane).
        val entry = when (selectedFacet.value) {
            PlayerSettingsFacet.Playback -> {
                scrollIn(playbackListStates[0])
                paneRequesters.playbackEntry
            }

            PlayerSettingsFacet.Display -> {
                scrollIn(displayListStates[0])
                paneRequesters.displayEntry
            }

            PlayerSettingsFacet.Controls -> {
                scrollIn(controlsListState)
                paneRequesters.controlsEntry
            }
        }
        // Waits a frame even without a scroll, giving the pane a layout pass before the entry
        // requester is used.
        withFrameNanos { }
        if (runCatching { entry.requestFocus() }.isFailure) {
            delay(50)
            runCatching { entry.requestFocus() }
        }
    }

    // Moves focus to the hidden park box first and only then flips pickingLanding, so the focused
    // row (the landing row or a picker row) can leave composition without focus dropping out of
    // the pane. Clicking the landing row calls this with true; choosing a target or pressing back
    // calls it with false.
    fun setPickingLanding(picking: Boolean) {
        scope.launch {
            runCatching { parkRequester.requestFocus() }
            pickingLanding.value = picking
        }
    }

    // Runs once on entering composition, placing initial focus on the first facet's rail row.
    LaunchedEffect(Unit) { focusFacet(facets.first()) }
    // Each facet change drops any horizontal owner and closes the landing picker, since both
    // belong to rows of the pane being replaced; a stale owner would keep back from reaching the
    // rail.
    LaunchedEffect(selectedFacet.value) {
        focusBook.clearHorizontalOwner()
        pickingLanding.value = false
    }

    // Resolved during composition because stringResource is composable; read by index alongside
    // facets in the rail.
    val facetLabels = facets.map { facet ->
        when (facet) {
            PlayerSettingsFacet.Playback -> stringResource(R.string.settings_playback)
            PlayerSettingsFacet.Display -> stringResource(R.string.player_settings_rail_display)
            PlayerSettingsFacet.Controls -> stringResource(R.string.player_settings_rail_controls)
        }
    }

    // Preview key events reach this parent before any row in either column, so forward and back
    // are decided here first, and only the cases that return true are consumed.
    Box(
        modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (event.key) {
                    // Forward from the rail jumps to the selected pane's entry row; from the pane
                    // it passes through so rows can use it.
                    forwardKey -> if (focusBook.column == PlayerSettingsColumn.RAIL) {
                        scope.launch { focusPaneEntry() }
                        true
                    } else {
                        false
                    }

                    backKey -> when {
                        // Back is left to the rows when focus is not in the pane or a row has
                        // claimed horizontal keys through setHorizontalOwner. Otherwise the first
                        // back closes an open landing picker, returning focus to the landing row,
                        // and a second back returns to the selected facet in the rail.
                        focusBook.column != PlayerSettingsColumn.PANE || focusBook.horizontalOwner != null -> false
                        pickingLanding.value -> {
                            setPickingLanding(false)
                            true
                        }

                        else -> {
                            scope.launch { focusFacet(selectedFacet.value) }
                            true
                        }
                    }

                    else -> false
                }
            }
    ) {
        Row(
            Modifier
                .fillMaxSize()
                .padding(start = CONTENT_INSET_START.dp, top = CONTENT_INSET_TOP.dp, end = CONTENT_INSET_END.dp)
        ) {
            // Rail column, reporting focus to focusBook through a handler built with 0; the pane
            // column uses 1 and its row columns 2. focusGroup makes directional moves treat the
            // column as one unit.
            Column(
                Modifier
                    .width(RAIL_WIDTH)
                    .fillMaxHeight()
                    .onFocusChanged(PlayerSettingsFocusHandler(focusBook, 0))
                    .focusGroup()
                    .onPreviewKeyEvent { dropGatedVerticalRepeat(it, railRepeatGate) }
            ) {
                Text(
                    stringResource(R.string.player_settings_title),
                    Modifier.padding(horizontal = GlassTokens.RowHorizontalPadding, vertical = 8.dp),
                    color = DimText,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Shortened by FOCUS_RING_ROOM because the list adds that much top padding for a
                // focused row's ring, so the visible gap still equals RowGap.
                Spacer(Modifier.height(GlassTokens.RowGap - FOCUS_RING_ROOM))
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    state = railState,
                    contentPadding = PaddingValues(top = FOCUS_RING_ROOM, bottom = CONTENT_INSET_TOP.dp),
                ) {
                    // Clicking a facet row jumps into its pane, while merely focusing it selects
                    // the facet.
                    itemsIndexed(facets) { index, facet ->
                        GlassActionRow(
                            facetLabels[index],
                            { scope.launch { focusPaneEntry() } },
                            Modifier.onFocusChanged { if (it.isFocused) selectedFacet.value = facet },
                            facetRequesters[index],
                        )
                    }
                }
            }
            Spacer(Modifier.width(COLUMN_GAP.dp))
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .onFocusChanged(PlayerSettingsFocusHandler(focusBook, 1))
                    .focusGroup()
                    .onPreviewKeyEvent { dropGatedVerticalRepeat(it, paneRepeatGate) }
            ) {
                // Invisible 1 dp focus target used by setPickingLanding; it sits inside the pane's
                // focus group, so focus stays in the pane column while its content swaps.
                Box(
                    Modifier
                        .size(1.dp)
                        .alpha(0f)
                        .focusRequester(parkRequester)
                        .focusable()
                )
                // Only the selected facet's pane is composed; switching facets disposes the old
                // one, which is why list states and requesters are hoisted above.
                when (selectedFacet.value) {
                    PlayerSettingsFacet.Controls -> {
                        PlayerControlsPane(
                            callbacks,
                            controls,
                            pickingLanding.value,
                            ::setPickingLanding,
                            { scope.launch { focusFacet(selectedFacet.value) } },
                            controlsListState,
                            paneRequesters,
                            colors,
                        )
                    }

                    PlayerSettingsFacet.Display -> {
                        val onScreen = PlayerPaneSection(
                            stringResource(R.string.player_settings_section_on_screen),
                            null,
                            listOf(
                                PlayerPaneRow.Toggle(
                                    "logo",
                                    stringResource(R.string.settings_show_logo_in_player),
                                    null,
                                    callbacks.showLogoInPlayer,
                                    callbacks.onShowLogoInPlayerChange,
                                ),
                                PlayerPaneRow.Toggle(
                                    "current_time",
                                    stringResource(R.string.player_settings_show_current_time),
                                    null,
                                    callbacks.showCurrentTime,
                                    callbacks.onShowCurrentTimeChange,
                                ),
                                PlayerPaneRow.Toggle(
                                    "end_time",
                                    stringResource(R.string.player_settings_show_end_time),
                                    null,
                                    callbacks.showEndTime,
                                    callbacks.onShowEndTimeChange,
                                ),
                                PlayerPaneRow.Toggle(
                                    "content_advisory",
                                    stringResource(R.string.settings_show_content_advisory),
                                    null,
                                    callbacks.showContentAdvisory,
                                    callbacks.onShowContentAdvisoryChange,
                                ),
                            ),
                        )
                        val statusLineTitle = stringResource(R.string.player_settings_status_line)
                        val statusLineDesc = stringResource(R.string.player_settings_show_status_line_desc)
                        // One Select row per StatusLinePosition, marked selected when it equals
                        // the current setting; each key carries the position id so it stays
                        // distinct within the column.
                        val statusLineRows = StatusLinePosition.entries.map { position ->
                            PlayerPaneRow.Select(
                                "status_line_" + position.id,
                                stringResource(
                                    when (position) {
                                        StatusLinePosition.OFF -> R.string.player_settings_status_line_off
                                        StatusLinePosition.TOP_RIGHT -> R.string.player_settings_status_line_top_right
                                        StatusLinePosition.BOTTOM_RIGHT -> R.string.player_settings_status_line_bottom_right
                                    }
                                ),
                                position == callbacks.statusLine,
                                { callbacks.onStatusLineChange(position) },
                            )
                        }
                        val statusLine = PlayerPaneSection(statusLineTitle, statusLineDesc, statusLineRows)
                        val seeking = PlayerPaneSection(
                            stringResource(R.string.player_settings_section_seeking),
                            null,
                            listOf(
                                PlayerPaneRow.Toggle(
                                    "trickplay",
                                    stringResource(R.string.playback_trickplay_title),
                                    stringResource(R.string.playback_trickplay_subtitle),
                                    callbacks.trickplayEnabled,
                                    callbacks.onTrickplayChange,
                                )
                            ),
                        )
                        val picture = PlayerPaneSection(
                            stringResource(R.string.player_settings_section_picture),
                            null,
                            listOf(
                                PlayerPaneRow.Toggle(
                                    "dim_whites",
                                    stringResource(R.string.settings_dim_whites_in_hdr),
                                    null,
                                    callbacks.dimWhitesInHdr,
                                    callbacks.onDimWhitesInHdrChange,
                                )
                            ),
                        )
                        // Two columns, on-screen and status line on the left and seeking and
                        // picture on the right, matching the two displayListStates.
                        PlayerSettingsRowsPane(
                            listOf(listOf(onScreen, statusLine), listOf(seeking, picture)),
                            displayListStates,
                            paneRequesters.displayEntry,
                            focusBook::setHorizontalOwner,
                            PlayerSettingsFocusHandler(focusBook, 2),
                            colors,
                        )
                    }

                    PlayerSettingsFacet.Playback -> {
                        // Captured for the slider formatters, which are plain (Int) -> String
                        // lambdas and so cannot call stringResource.
                        val context = LocalContext.current
                        val episodesTitle = stringResource(R.string.details_episodes)
                        val skipIntro = PlayerPaneRow.Toggle(
                            "skip_intro",
                            stringResource(R.string.playback_skip_intro_title),
                            stringResource(R.string.playback_skip_intro_subtitle),
                            callbacks.skipIntroEnabled,
                            callbacks.onSkipIntroChange,
                        )
                        val nextVideoPopup = PlayerPaneRow.Slider(
                            "next_video_popup",
                            stringResource(R.string.playback_next_video_popup),
                            callbacks.nextVideoPopupDuration,
                            0..120,
                            5,
                            { seconds: Int -> context.getString(R.string.playback_seconds_value, seconds) },
                            56,
                            callbacks.onNextVideoPopupDurationChange,
                            false,
                        )
                        val autoplayNext = PlayerPaneRow.Toggle(
                            "autoplay_next",
                            stringResource(R.string.playback_autoplay_next_episode),
                            stringResource(R.string.playback_autoplay_next_episode_desc),
                            callbacks.bingeWatching,
                            callbacks.onBingeWatchingChange,
                        )
                        // Built on every composition but included only while bingeWatching is on;
                        // its key does not change, so the lazy list keeps the other rows' state as
                        // it appears and disappears.
                        val stillWatching = PlayerPaneRow.Slider(
                            "still_watching",
                            stringResource(R.string.playback_still_watching),
                            callbacks.stillWatchingThreshold,
                            0..10,
                            1,
                            { count: Int -> context.getString(R.string.playback_episodes_value, count) },
                            110,
                            callbacks.onStillWatchingThresholdChange,
                            true,
                        )
                        // The still-watching threshold only applies while autoplay is on.
                        val episodes = PlayerPaneSection(
                            episodesTitle,
                            null,
                            listOfNotNull<PlayerPaneRow>(
                                skipIntro,
                                nextVideoPopup,
                                autoplayNext,
                                if (!callbacks.bingeWatching) null else stillWatching,
                            ),
                        )
                        val seeking = PlayerPaneSection(
                            stringResource(R.string.player_settings_section_seeking),
                            null,
                            listOf(
                                PlayerPaneRow.Toggle(
                                    "seek_confirm",
                                    stringResource(R.string.playback_seek_confirm_title),
                                    stringResource(R.string.playback_seek_confirm_subtitle),
                                    callbacks.seekConfirmEnabled,
                                    callbacks.onSeekConfirmChange,
                                )
                            ),
                        )
                        val streamsTitle = stringResource(R.string.player_button_streams)
                        val streamFallback = PlayerPaneRow.Toggle(
                            "stream_fallback",
                            stringResource(R.string.playback_stream_fallback),
                            stringResource(R.string.playback_stream_fallback_desc),
                            callbacks.streamFallbackEnabled,
                            callbacks.onStreamFallbackChange,
                        )
                        // Dropped from the streams section while streamFallbackEnabled is false,
                        // the same pattern as the still-watching slider.
                        val streamFallbackDelay = PlayerPaneRow.Slider(
                            "stream_fallback_delay",
                            stringResource(R.string.playback_stream_fallback_delay),
                            callbacks.streamFallbackDelay,
                            0..10,
                            1,
                            { seconds: Int -> context.getString(R.string.playback_seconds_value, seconds) },
                            56,
                            callbacks.onStreamFallbackDelayChange,
                            true,
                        )
                        // The fallback delay only applies while stream fallback is on.
                        val streams = PlayerPaneSection(
                            streamsTitle,
                            null,
                            listOfNotNull<PlayerPaneRow>(
                                streamFallback,
                                if (callbacks.streamFallbackEnabled) streamFallbackDelay else null,
                            ),
                        )
                        val audioOutputTitle = stringResource(R.string.device_audio_output)
                        val audioOutputDesc = stringResource(R.string.player_settings_this_device_only)
                        // One Select row per AudioOutputMode, labelled through
                        // audioOutputModeLabelRes and selected when it matches the current mode.
                        val audioOutputRows = AudioOutputMode.entries.map { mode ->
                            PlayerPaneRow.Select(
                                "audio_output_" + mode.id,
                                stringResource(audioOutputModeLabelRes(mode)),
                                mode == callbacks.audioOutputMode,
                                { callbacks.onAudioOutputModeChange(mode) },
                            )
                        }
                        val audioOutput = PlayerPaneSection(audioOutputTitle, audioOutputDesc, audioOutputRows)
                        // Playback also uses two columns, episodes alone on the left and seeking,
                        // streams and audio output on the right, matching the two
                        // playbackListStates.
                        PlayerSettingsRowsPane(
                            listOf(listOf(episodes), listOf(seeking, streams, audioOutput)),
                            playbackListStates,
                            paneRequesters.playbackEntry,
                            focusBook::setHorizontalOwner,
                            PlayerSettingsFocusHandler(focusBook, 2),
                            colors,
                        )
                    }
                }
            }
        }
    }
}

/**
 * The controls facet: the reorderable control list beside the options column, or, while
 * [pickingLanding] is set, the list of targets the D-pad DOWN press can land on.
 */
@Composable
fun PlayerControlsPane(
    callbacks: PlayerSettingsCallbacks,
    controls: List<PlayerControlEntry>,
    pickingLanding: Boolean,
    onPickLanding: (Boolean) -> Unit,
    onExitUp: () -> Unit,
    listState: LazyListState,
    requesters: PaneRequesters,
    colors: TakeoverColors,
    modifier: Modifier = Modifier,
) {
    // Possible landing targets: the scrub bar, every enabled control, then settings.
    val landingIds = listOf("scrub_bar") + controls.filter { it.enabled }.map { it.id } + "settings"
    // The picker's own scroll state, separate from the reorder list's listState.
    val pickerListState = rememberLazyListState()
    // Rebuilt when the number of landing targets changes, so every picker row index has a
    // requester; enabling one more control grows landingIds by one and yields a fresh list of that
    // size.
    val pickerRequesters = remember(landingIds.size) { List(landingIds.size) { FocusRequester() } }
    // Lets the effect tell closing the picker apart from the pane's first appearance, when
    // pickingLanding is already false and focus must not be pulled to the landing row.
    val wasPicking = remember { mutableStateOf(false) }
    val labels = PLAYER_CONTROL_IDS.associateWith { controlLabel(it) }
    LaunchedEffect(pickingLanding) {
        if (pickingLanding) {
            // An id missing from the list maps to 0. Controls play_pause (on), audio (off) and
            // subtitles (on) give [scrub_bar, play_pause, subtitles, settings]; a landing of audio
            // gives indexOf -1, coerced to 0, so the scrub bar row takes focus.
            val index = landingIds.indexOf(callbacks.landing).coerceAtLeast(0)
            pickerListState.scrollToItem(index)
            // A frame after scrolling lets the target row compose before its requester is used; a
            // failed request is ignored.
            withFrameNanos { }
            runCatching { pickerRequesters[index].requestFocus() }
            wasPicking.value = true
        } else if (wasPicking.value) {
            wasPicking.value = false
            // After closing, a frame lets the reorder list and options column come back before the
            // landing row, where the picker was opened, takes focus again.
            withFrameNanos { }
            runCatching { requesters.landing.requestFocus() }
        }
    }
    // The two views replace each other rather than overlay, so focus must be parked before the
    // switch (see setPickingLanding).
    if (!pickingLanding) {
        Row(Modifier.fillMaxSize()) {
            Column(Modifier.weight(1f).fillMaxHeight()) {
                GlassSectionHeader(stringResource(R.string.player_settings_section_order))
                Spacer(Modifier.height(GlassTokens.RowGap - FOCUS_RING_ROOM))
                // Both handlers are built from the callbacks and a copy of controls, one with 0
                // passed as-is, the other with 1 adapted to an (index, enabled) lambda. Each is
                // remembered against callbacks and controls, so a changed list yields fresh
                // handlers.
                GlassReorderList(
                    controls,
                    { entry: PlayerControlEntry -> entry.id },
                    { entry: PlayerControlEntry -> labels[entry.id].orEmpty() },
                    remember(callbacks, controls) { PlayerControlsReorderHandler(callbacks, ArrayList(controls), 0) },
                    Modifier.weight(1f),
                    { entry: PlayerControlEntry -> entry.enabled },
                    { _: PlayerControlEntry -> true },
                    remember(callbacks, controls) {
                        // The index is looked up in controls as passed here, so it must be the
                        // same list that GlassReorderList is showing.
                        PlayerControlsReorderHandler(callbacks, ArrayList(controls), 1).let { toggle ->
                            { index: Int, enabled: Boolean -> toggle(controls[index], enabled) }
                        }
                    },
                    null,
                    colors.accent,
                    colors.accentContent,
                    listState,
                    PaddingValues(top = FOCUS_RING_ROOM, bottom = CONTENT_INSET_TOP.dp),
                    requesters.controlsEntry,
                    onExitUp,
                    requesters.landing,
                )
            }
            Spacer(Modifier.width(COLUMN_GAP.dp))
            Column(
                Modifier.weight(1f).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(GlassTokens.RowGap),
            ) {
                GlassSectionHeader(stringResource(R.string.player_settings_section_options))
                // DOWN is cancelled on this row, so focus stays put at the bottom of the options
                // column. The trailing value shows the current landing's label, falling back to
                // controlLabel for ids outside PLAYER_CONTROL_IDS.
                GlassActionRow(
                    stringResource(R.string.player_settings_dpad_down_landing),
                    { onPickLanding(true) },
                    Modifier.focusProperties { down = FocusRequester.Cancel },
                    requesters.landing,
                    labels[callbacks.landing] ?: controlLabel(callbacks.landing),
                    trailingArrow = true,
                )
            }
        }
    } else {
        // Picker view listing every landing target; the pivot offset passed is FOCUS_RING_ROOM,
        // the same as the list's top padding.
        ProvideTvPivotOffset(FOCUS_RING_ROOM) {
            LazyColumn(
                state = pickerListState,
                contentPadding = PaddingValues(top = FOCUS_RING_ROOM, bottom = CONTENT_INSET_TOP.dp),
                verticalArrangement = Arrangement.spacedBy(GlassTokens.RowGap),
            ) {
                itemsIndexed(landingIds) { index, id ->
                    GlassActionRow(
                        labels[id] ?: controlLabel(id),
                        {
                            // Saves the choice before closing, so the landing row refocused by the
                            // effect above already shows the new label.
                            callbacks.onLandingChange(id)
                            onPickLanding(false)
                        },
                        Modifier,
                        pickerRequesters[index],
                    )
                }
            }
        }
    }
}

/**
 * Lays the given section groups out as side-by-side scrolling columns; a single group is
 * padded with an empty column of equal width.
 */
@Composable
fun PlayerSettingsRowsPane(
    columns: List<List<PlayerPaneSection>>,
    listStates: List<LazyListState>,
    entryRequester: FocusRequester,
    onHorizontalOwner: (String, Boolean) -> Unit,
    onColumnFocused: (Int) -> Unit,
    colors: TakeoverColors,
    modifier: Modifier = Modifier,
) {
    // Each group becomes an equal-weight LazyColumn, with a COLUMN_GAP spacer before every column
    // but the first.
    Row(Modifier.fillMaxSize()) {
        columns.forEachIndexed { columnIndex, sections ->
            if (columnIndex > 0) {
                Spacer(Modifier.width(COLUMN_GAP.dp))
            }
            // All rows of this column across its sections, used only to find the first row for the
            // entry requester.
            val rows = sections.flatMap { it.paneRows }
            val isLastColumn = columnIndex == columns.lastIndex
            // hasFocus rather than isFocused, so focus on any row inside reports the column index;
            // listStates needs an entry per column or the indexing fails.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .onFocusChanged { if (it.hasFocus) onColumnFocused(columnIndex) },
                state = listStates[columnIndex],
                contentPadding = PaddingValues(bottom = CONTENT_INSET_TOP.dp),
                verticalArrangement = Arrangement.spacedBy(GlassTokens.RowGap),
            ) {
                // Each section adds a header item keyed by column and section index, then its rows
                // keyed by row key. Keys must be unique within one column, and every null key maps
                // to the same empty string.
                sections.forEachIndexed { sectionIndex, section ->
                    item(key = "section_${columnIndex}_$sectionIndex") {
                        Column {
                            GlassSectionHeader(section.title)
                            section.note?.let {
                                Text(it, color = DimText, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                    // Only the first row of column 0, matched by identity, gets entryRequester, so
                    // focusPaneEntry always lands on the pane's top-left row.
                    items(section.paneRows, key = { it.key.orEmpty() }) { row ->
                        PlayerPaneRowItem(
                            row = row,
                            focusRequester = if (columnIndex == 0 && row === rows.first()) entryRequester else null,
                            isLastColumn = isLastColumn,
                            onHorizontalOwner = onHorizontalOwner,
                            colors = colors,
                        )
                    }
                }
            }
        }
        // A single group is padded with a gap and an empty weighted spacer, so it keeps the width
        // it would have beside a second column: two weight-1 slots, each half the remaining width
        // after the gap.
        if (columns.size < 2) {
            Spacer(Modifier.width(COLUMN_GAP.dp))
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * Maps a control or landing id to its label; any id not matched here gets the scrub-bar label.
 */
@Composable
fun controlLabel(id: String): String = when (id) {
    "scrub_bar" -> stringResource(R.string.player_settings_landing_scrub_bar)
    "play_pause" -> stringResource(R.string.player_button_play_pause)
    "audio" -> stringResource(R.string.player_button_audio)
    "subtitles" -> stringResource(R.string.player_button_subtitles)
    "streams" -> stringResource(R.string.player_button_streams)
    "settings" -> stringResource(R.string.nav_settings)
    "episodes" -> stringResource(R.string.details_episodes)
    "info" -> stringResource(R.string.player_button_info)
    "start_over" -> stringResource(R.string.player_button_start_over)
    "next_episode" -> stringResource(R.string.player_button_next_episode)
    "zoom" -> stringResource(R.string.player_zoom_zoom)
    else -> stringResource(R.string.player_settings_landing_scrub_bar)
}

/** The section's rows; PlayerPaneSection holds them untyped. */
@Suppress("UNCHECKED_CAST")
private val PlayerPaneSection.paneRows: List<PlayerPaneRow>
    get() = rows as List<PlayerPaneRow>
