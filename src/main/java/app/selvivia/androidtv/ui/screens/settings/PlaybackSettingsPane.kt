/*
 * Builds the playback settings screen of the TV app, reading settings from SettingsViewModel and
 * writing every change back through its setters. PlaybackSettingsPane holds the UI state:
 * currentPickerKey picks whether the row list or one picker (addon, trailer player or language) is
 * shown, and PlaybackSettingsListPane turns the values and callbacks into list items. Clicking a
 * picker row stores its key in pendingFocusKey before opening the picker. Closing the picker
 * clears currentPickerKey and bumps focusRestoreRequest, so an effect waits one frame and moves
 * focus back to that row. onPickerOpenChange tells the caller each time a picker opens or closes.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Languages
import app.selvivia.androidtv.domain.model.TrailerPlayer
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus
import kotlinx.coroutines.flow.map

// Row keys of the playback list pane that focus can be restored to.
val VALID_PLAYBACK_FOCUS_KEYS = setOf(
    "preferred_audio_language", "secondary_audio_language",
    "preferred_subtitle_language", "secondary_subtitle_language",
    "clean_sdh_subtitles", "subtitles_foreign_audio_only",
    "binge_watching", "skip_intro_enabled", "next_video_popup_duration",
    "still_watching_threshold", "autoplay_first_stream", "autoplay_continue_watching",
    "preferred_autoplay_addon",
    "autoplay_trailers", "autoplay_trailer_delay", "trailer_player",
    "stream_fallback_enabled", "stream_fallback_delay",
)

/**
 * Stateless list view: it holds no state of its own, and every row value and callback comes from
 * the caller, so a change shows up only once the caller passes new values in.
 */
@Composable
fun PlaybackSettingsListPane(
    preferredAudioLabel: String,
    secondaryAudioLabel: String,
    onPreferredAudioClick: () -> Unit,
    onSecondaryAudioClick: () -> Unit,
    preferredSubtitleLabel: String,
    secondarySubtitleLabel: String,
    onPreferredSubtitleClick: () -> Unit,
    onSecondarySubtitleClick: () -> Unit,
    cleanSdhSubtitles: Boolean,
    onCleanSdhSubtitlesChange: (Boolean) -> Unit,
    subtitlesOnlyForForeignAudio: Boolean,
    onSubtitlesOnlyForForeignAudioChange: (Boolean) -> Unit,
    bingeWatching: Boolean,
    onBingeWatchingChange: (Boolean) -> Unit,
    skipIntroEnabled: Boolean,
    onSkipIntroEnabledChange: (Boolean) -> Unit,
    nextVideoPopupDuration: Int,
    onNextVideoPopupDurationChange: (Int) -> Unit,
    stillWatchingThreshold: Int,
    onStillWatchingThresholdChange: (Int) -> Unit,
    autoplayFirstStream: Boolean,
    onAutoplayFirstStreamChange: (Boolean) -> Unit,
    autoplayContinueWatching: Boolean,
    onAutoplayContinueWatchingChange: (Boolean) -> Unit,
    autoplayAddonLabel: String,
    onAutoplayAddonClick: () -> Unit,
    autoplayTrailers: Boolean,
    onAutoplayTrailersChange: (Boolean) -> Unit,
    autoplayTrailerDelay: Int,
    onAutoplayTrailerDelayChange: (Int) -> Unit,
    trailerPlayerLabel: String,
    onTrailerPlayerClick: () -> Unit,
    streamFallbackEnabled: Boolean,
    onStreamFallbackEnabledChange: (Boolean) -> Unit,
    streamFallbackDelay: Int,
    onStreamFallbackDelayChange: (Int) -> Unit,
    onBack: () -> Unit,
    focusedKey: String?,
    requester: FocusRequester,
    pendingFocusRequester: FocusRequester,
    onFocusedKey: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Fills the space it is given and pads all four sides by 32dp, so the first and last rows sit
    // clear of the screen edge.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(32.dp),
    ) {
        // The outer requester is passed on as focusRequester, while focusedKey names the row that
        // pendingFocusRequester belongs to; null means no row is waiting for focus.
        playbackSettingsItems(
                preferredAudioLabel = preferredAudioLabel,
                secondaryAudioLabel = secondaryAudioLabel,
                onPreferredAudioClick = onPreferredAudioClick,
                onSecondaryAudioClick = onSecondaryAudioClick,
                preferredSubtitleLabel = preferredSubtitleLabel,
                secondarySubtitleLabel = secondarySubtitleLabel,
                onPreferredSubtitleClick = onPreferredSubtitleClick,
                onSecondarySubtitleClick = onSecondarySubtitleClick,
                cleanSdhSubtitles = cleanSdhSubtitles,
                onCleanSdhSubtitlesChange = onCleanSdhSubtitlesChange,
                subtitlesOnlyForForeignAudio = subtitlesOnlyForForeignAudio,
                onSubtitlesOnlyForForeignAudioChange = onSubtitlesOnlyForForeignAudioChange,
                bingeWatching = bingeWatching,
                onBingeWatchingChange = onBingeWatchingChange,
                skipIntroEnabled = skipIntroEnabled,
                onSkipIntroEnabledChange = onSkipIntroEnabledChange,
                nextVideoPopupDuration = nextVideoPopupDuration,
                onNextVideoPopupDurationChange = onNextVideoPopupDurationChange,
                stillWatchingThreshold = stillWatchingThreshold,
                onStillWatchingThresholdChange = onStillWatchingThresholdChange,
                autoplayFirstStream = autoplayFirstStream,
                onAutoplayFirstStreamChange = onAutoplayFirstStreamChange,
                autoplayContinueWatching = autoplayContinueWatching,
                onAutoplayContinueWatchingChange = onAutoplayContinueWatchingChange,
                autoplayAddonLabel = autoplayAddonLabel,
                onAutoplayAddonClick = onAutoplayAddonClick,
                autoplayTrailers = autoplayTrailers,
                onAutoplayTrailersChange = onAutoplayTrailersChange,
                autoplayTrailerDelay = autoplayTrailerDelay,
                onAutoplayTrailerDelayChange = onAutoplayTrailerDelayChange,
                trailerPlayerLabel = trailerPlayerLabel,
                onTrailerPlayerClick = onTrailerPlayerClick,
                streamFallbackEnabled = streamFallbackEnabled,
                onStreamFallbackEnabledChange = onStreamFallbackEnabledChange,
                streamFallbackDelay = streamFallbackDelay,
                onStreamFallbackDelayChange = onStreamFallbackDelayChange,
                onBack = onBack,
                focusedKey = focusedKey,
                focusRequester = requester,
                pendingFocusRequester = pendingFocusRequester,
                onFocusedKey = onFocusedKey,
            )
    }
}

/**
 * Stateful pane that owns the picker and focus state. initialFocusIndex and focusKey come from the
 * caller, and focusKey is used only when it is one of VALID_PLAYBACK_FOCUS_KEYS.
 */
@Composable
fun PlaybackSettingsPane(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    model: SettingsViewModel,
    initialFocusIndex: Int,
    focusKey: String,
    onFocusedKey: (String) -> Unit,
    onPickerOpenChange: (Boolean) -> Unit,
) {
    // Every settings emission recomposes the pane, so labels and toggle values are re-read from
    // the latest snapshot rather than kept locally.
    val settings by model.settings.collectAsState()
    // Gates both focus effects; while it is false, no focus request is made and the claim flag is
    // reset.
    val shouldAutoFocus = LocalShouldAutoFocus.current
    // Row that should get focus back once a picker closes.
    var pendingFocusKey by remember { mutableStateOf<String?>(null) }
    // Bumped whenever focus has to be moved into the list again.
    var focusRestoreRequest by remember { mutableIntStateOf(0) }
    // Used when no pending row key is set; the focus log names this case "first".
    val requester = remember { FocusRequester() }
    // Used when pendingFocusKey is set; the list hands it to the row whose key matches focusedKey.
    val pendingFocusRequester = remember { FocusRequester() }
    // Null shows the list. Any other value selects a picker branch in the when below.
    var currentPickerKey by remember { mutableStateOf<String?>(null) }
    // Records which initialFocusIndex the pending key was last taken from, so a rerun of the first
    // effect with the same index leaves alone a key set by a picker click.
    var renderedFocusIndex by remember { mutableIntStateOf(initialFocusIndex) }
    val context = LocalContext.current
    // The cast throws unless the application object is a SelviViaApplication. The lookup runs once
    // per context.
    val diagnostics = remember(context) {
        (context.applicationContext as SelviViaApplication).container.diagnosticReporter
    }
    // Set true after a focus request succeeds and false when auto focus is turned off.
    var pendingFocusClaimed by remember { mutableStateOf(false) }
    // Taken from the application container with the same cast as diagnostics, and again looked up
    // only when the context changes.
    val addonRepository = remember(context) {
        (context.applicationContext as SelviViaApplication).container.addonRepository
    }
    // Only addons that serve streams can be picked for autoplay.
    val streamAddons = remember(addonRepository) {
        // Maps the repository's flow of enabled addons, so each emission is filtered again and the
        // picker follows addons being enabled or disabled.
        addonRepository.enabledAddons.map { addons ->
            addons.filter { addon -> addon.supportsResource("stream") }
        }
    }
    // Empty until the flow's first emission, so the addon row briefly shows the fastest label even
    // when an addon is chosen.
    val availableAddons by streamAddons.collectAsState(initial = emptyList())
    // Drops blank ids and keeps the first addon for each id, e.g. ids [a, "", a, b] become [a, b];
    // a blank id would clash with the empty id of the fastest option.
    val uniqueAddons = availableAddons.filter { it.id.isNotBlank() }.distinctBy { it.id }

    // Runs on first composition and again whenever the caller's focus index or the auto focus flag
    // changes.
    LaunchedEffect(initialFocusIndex, shouldAutoFocus) {
        if (!shouldAutoFocus) return@LaunchedEffect
        // Example: the rendered index is 3, the new index is 3 and pending is "trailer_player", so
        // the key is kept. If the index becomes 5, or nothing is pending yet, the key is taken
        // from focusKey instead.
        if (renderedFocusIndex != initialFocusIndex || pendingFocusKey == null) {
            renderedFocusIndex = initialFocusIndex
            // A focusKey outside the valid set leaves pending null, so the focus effect falls back
            // to requester.
            pendingFocusKey = focusKey.takeIf { it in VALID_PLAYBACK_FOCUS_KEYS }
        }
        // Incremented even when nothing above changed, so the second effect restarts and focus is
        // requested again.
        focusRestoreRequest++
    }

    // Keyed on the counter: each increment cancels an attempt that is still waiting for its frame
    // and starts a new one.
    LaunchedEffect(focusRestoreRequest, shouldAutoFocus) {
        if (!shouldAutoFocus) {
            // Cleared so a later successful request can set it again.
            pendingFocusClaimed = false
            return@LaunchedEffect
        }
        // Chosen before the frame wait, from the pending key as it stands when the effect starts.
        val target = if (pendingFocusKey != null) pendingFocusRequester else requester
        // The list comes back in this recomposition; its rows attach when it is laid out, a frame on.
        withFrameNanos { }
        // requestFocus throws if the requester is not attached to a composed node, for example
        // when the row with the pending key is not composed. The failure is logged instead of
        // crashing the pane.
        runCatching {
            target.requestFocus()
        }.onSuccess {
            pendingFocusClaimed = true
            // Logs the request counter and the pending key, or "first" when the list requester was
            // the target.
            diagnostics.log("FOCUS", "request playback_focus request=$focusRestoreRequest key=${pendingFocusKey ?: "first"}")
        }.onFailure {
            // Uses the exception message as the reason, or a fixed reason when the message is
            // null.
            diagnostics.log("FOCUS", "drop playback_focus request=$focusRestoreRequest reason=${it.message ?: "request_focus_failed"}")
        }
    }

    // Only one branch is composed at a time, so opening a picker removes the list and its rows
    // from composition, and that is why focus has to be restored when the picker closes.
    when (currentPickerKey) {
        null -> {
            // Each language code is turned into a display label by languageDisplayLabel.
            val currentPreferredAudioLabel = languageDisplayLabel(settings.preferredAudioLanguage)
            val currentSecondaryAudioLabel = languageDisplayLabel(settings.secondaryAudioLanguage)
            val currentPreferredSubtitleLabel = languageDisplayLabel(settings.preferredSubtitleLanguage)
            val currentSecondarySubtitleLabel = languageDisplayLabel(settings.secondarySubtitleLanguage)
            // Shows the display name of the addon whose id matches the saved one. It falls back to
            // the fastest label when the saved id is empty, is not among the enabled stream
            // addons, or the addons have not loaded yet.
            val currentAutoplayAddonLabel = uniqueAddons
                .firstOrNull { it.id == settings.preferredAutoplayAddon }
                ?.let { addonRepository.displayName(it) }
                ?: stringResource(R.string.playback_autoplay_addon_fastest)
            // The stored id is mapped to a TrailerPlayer by fromId, then to its label resource.
            val trailerPlayerLabel = stringResource(trailerPlayerLabelRes(TrailerPlayer.fromId(settings.trailerPlayer)))

            // Picker rows set pendingFocusKey and currentPickerKey to the same key before telling
            // the caller, while toggles and number rows call the model setter directly and stay in
            // the list.
            PlaybackSettingsListPane(
                preferredAudioLabel = currentPreferredAudioLabel,
                secondaryAudioLabel = currentSecondaryAudioLabel,
                onPreferredAudioClick = {
                    pendingFocusKey = "preferred_audio_language"
                    currentPickerKey = "preferred_audio_language"
                    onPickerOpenChange(true)
                },
                onSecondaryAudioClick = {
                    pendingFocusKey = "secondary_audio_language"
                    currentPickerKey = "secondary_audio_language"
                    onPickerOpenChange(true)
                },
                preferredSubtitleLabel = currentPreferredSubtitleLabel,
                secondarySubtitleLabel = currentSecondarySubtitleLabel,
                onPreferredSubtitleClick = {
                    pendingFocusKey = "preferred_subtitle_language"
                    currentPickerKey = "preferred_subtitle_language"
                    onPickerOpenChange(true)
                },
                onSecondarySubtitleClick = {
                    pendingFocusKey = "secondary_subtitle_language"
                    currentPickerKey = "secondary_subtitle_language"
                    onPickerOpenChange(true)
                },
                cleanSdhSubtitles = settings.cleanSdhSubtitles,
                onCleanSdhSubtitlesChange = { model.setCleanSdhSubtitles(it) },
                subtitlesOnlyForForeignAudio = settings.subtitlesOnlyForForeignAudio,
                onSubtitlesOnlyForForeignAudioChange = { model.setSubtitlesOnlyForForeignAudio(it) },
                bingeWatching = settings.bingeWatching,
                onBingeWatchingChange = { model.setBingeWatching(it) },
                skipIntroEnabled = settings.skipIntroEnabled,
                onSkipIntroEnabledChange = { model.setSkipIntroEnabled(it) },
                nextVideoPopupDuration = settings.nextVideoPopupDuration,
                onNextVideoPopupDurationChange = { model.setNextVideoPopupDuration(it) },
                stillWatchingThreshold = settings.stillWatchingThreshold,
                onStillWatchingThresholdChange = { model.setStillWatchingThreshold(it) },
                autoplayFirstStream = settings.autoplayFirstStream,
                onAutoplayFirstStreamChange = { model.setAutoplayFirstStream(it) },
                autoplayContinueWatching = settings.autoplayContinueWatching,
                onAutoplayContinueWatchingChange = { model.setAutoplayContinueWatching(it) },
                autoplayAddonLabel = currentAutoplayAddonLabel,
                onAutoplayAddonClick = {
                    pendingFocusKey = "preferred_autoplay_addon"
                    currentPickerKey = "preferred_autoplay_addon"
                    onPickerOpenChange(true)
                },
                autoplayTrailers = settings.autoplayTrailers,
                onAutoplayTrailersChange = { model.setAutoplayTrailers(it) },
                autoplayTrailerDelay = settings.autoplayTrailerDelay,
                onAutoplayTrailerDelayChange = { model.setAutoplayTrailerDelay(it) },
                trailerPlayerLabel = trailerPlayerLabel,
                onTrailerPlayerClick = {
                    pendingFocusKey = "trailer_player"
                    currentPickerKey = "trailer_player"
                    onPickerOpenChange(true)
                },
                streamFallbackEnabled = settings.streamFallbackEnabled,
                onStreamFallbackEnabledChange = { model.setStreamFallbackEnabled(it) },
                streamFallbackDelay = settings.streamFallbackDelay,
                onStreamFallbackDelayChange = { model.setStreamFallbackDelay(it) },
                onBack = onBack,
                focusedKey = pendingFocusKey,
                requester = requester,
                pendingFocusRequester = pendingFocusRequester,
                onFocusedKey = onFocusedKey,
                modifier = modifier,
            )
        }

        "preferred_autoplay_addon" -> {
            val title = stringResource(R.string.playback_preferred_autoplay_addon)
            // The same fastest label as the list row, so the picker and the row read the same when
            // no addon is chosen.
            val fastestLabel = stringResource(R.string.playback_autoplay_addon_fastest)
            // The empty id stands for "use the fastest addon".
            val options = listOf(PickerOption("", fastestLabel)) + uniqueAddons.map { addon ->
                PickerOption(addon.id, addonRepository.displayName(addon))
            }
            // Arguments by position: title, options, the selected id, a selection callback and a
            // back callback. Both callbacks close the picker the same way, and on selection the
            // model setter runs first.
            OptionPickerPane(
                title,
                options,
                settings.preferredAutoplayAddon,
                { addonId ->
                    model.setPreferredAutoplayAddon(addonId)
                    // Clearing the key composes the list again, and the counter bump makes the
                    // effect focus the row still named in pendingFocusKey once the list has been
                    // laid out.
                    currentPickerKey = null
                    focusRestoreRequest++
                    onPickerOpenChange(false)
                },
                {
                    // Back saves nothing and only closes the picker and restores focus as a
                    // selection does.
                    currentPickerKey = null
                    focusRestoreRequest++
                    onPickerOpenChange(false)
                },
                modifier,
            )
        }

        "trailer_player" -> {
            val title = stringResource(R.string.playback_trailer_player)
            // One option per TrailerPlayer entry, in declaration order, using the entry id as the
            // option value.
            val options = TrailerPlayer.entries.map { player ->
                PickerOption(player.id, stringResource(trailerPlayerLabelRes(player)))
            }
            OptionPickerPane(
                title,
                options,
                settings.trailerPlayer,
                { playerId ->
                    model.setTrailerPlayer(playerId)
                    // Same close sequence as the addon picker: save, clear the picker key, request
                    // focus, then notify the caller.
                    currentPickerKey = null
                    focusRestoreRequest++
                    onPickerOpenChange(false)
                },
                {
                    // Leaves the saved trailer player unchanged.
                    currentPickerKey = null
                    focusRestoreRequest++
                    onPickerOpenChange(false)
                },
                modifier,
            )
        }

        else -> {
            // Both subtitle and audio pickers share these two titles. The list of languages
            // decides which kind a picker shows.
            val preferredLabel = stringResource(R.string.playback_preferred_language)
            val secondaryLabel = stringResource(R.string.playback_secondary_language)
            // Pairs each of the four language keys with its title, its language list, the saved
            // code and the model setter to call; any other key gives null.
            val config = when (currentPickerKey) {
                "secondary_subtitle_language" -> PickerConfig(
                    secondaryLabel,
                    Languages.subtitleSecondaryLanguages,
                    settings.secondarySubtitleLanguage,
                ) { model.setSecondarySubtitleLanguage(it) }

                "preferred_subtitle_language" -> PickerConfig(
                    preferredLabel,
                    Languages.subtitlePreferredLanguages,
                    settings.preferredSubtitleLanguage,
                ) { model.setPreferredSubtitleLanguage(it) }

                "preferred_audio_language" -> PickerConfig(
                    preferredLabel,
                    Languages.audioPreferredLanguages,
                    settings.preferredAudioLanguage,
                ) { model.setPreferredAudioLanguage(it) }

                "secondary_audio_language" -> PickerConfig(
                    secondaryLabel,
                    Languages.audioSecondaryLanguages,
                    settings.secondaryAudioLanguage,
                ) { model.setSecondaryAudioLanguage(it) }

                else -> null
            }
            // When the key matches none of the four, nothing is composed in this branch.
            if (config != null) {
                val onSelect = config.onSelect
                // The onSelect given here wraps the config setter and then runs the same close
                // steps as back.
                LanguagePickerPane(
                    title = config.title,
                    languages = config.languages,
                    selectedCode = config.selectedCode,
                    onSelect = { code ->
                        onSelect(code)
                        currentPickerKey = null
                        focusRestoreRequest++
                        onPickerOpenChange(false)
                    },
                    onBack = {
                        currentPickerKey = null
                        focusRestoreRequest++
                        onPickerOpenChange(false)
                    },
                    modifier = modifier,
                )
            }
        }
    }
}
