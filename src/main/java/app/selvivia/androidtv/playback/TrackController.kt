/*
 * Manages subtitle tracks for the player: addon subtitles are fetched per episode into
 * _externalTracks, then joined with the player's embedded tracks and the profile settings into a
 * merge key that drives mergeAndAutoSelect. mergeAndAutoSelect publishes a prioritized track list
 * to the SubtitleViewModel and then applies either the saved per-title choice or an automatic
 * pick. Flags kept in KeyedValue fields, keyed by episodeKey or streamKey, carry state between
 * these steps: whether addon subtitles have finished loading, whether the saved choice was
 * handled, and how the current selection was made. run() launches the fetch, merge, listener and
 * cue coroutines in one scope, so they all stop together.
 */
package app.selvivia.androidtv.playback

import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import androidx.media3.extractor.text.CuesWithTiming

import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.domain.model.Languages
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.ui.player.CueTracker
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.player.SubtitlePlaybackState
import app.selvivia.androidtv.ui.player.SubtitleSelectionSource
import app.selvivia.androidtv.ui.player.buildSubtitleFingerprint
import app.selvivia.androidtv.ui.player.resolveAudioLanguage
import app.selvivia.androidtv.ui.player.sortedByLanguagePreference
import app.selvivia.androidtv.ui.player.SubtitleViewModel

import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.supervisorScope

/**
 * Owns no player itself: every player access goes through session.player, and selection changes go
 * through subtitleViewModel.
 */
class TrackController(
    internal val session: PlaybackSession,
    internal val subtitleViewModel: SubtitleViewModel,
    internal val libraryViewModel: PlayerLibraryViewModel,
    internal val addonRepository: AddonRepository,
    internal val settings: StateFlow<ProfileSettings>,
    internal val playerPlaybackState: StateFlow<Int>,
) {
    /**
     * Addon subtitles for the current episode, emptied before each fetch so tracks from the
     * previous episode never mix into a merge.
     */
    internal val _externalTracks = MutableStateFlow<List<Subtitle>>(emptyList())
    internal val _embeddedCueGroup = MutableStateFlow(CueGroup(emptyList(), 0L))
    val embeddedCueGroup: StateFlow<CueGroup> = _embeddedCueGroup.asStateFlow()
    internal val _activeCues = MutableStateFlow<List<Cue>>(emptyList())
    val activeCues: StateFlow<List<Cue>> = _activeCues.asStateFlow()

    /**
     * cueTracker and cueTrackerCues are replaced together by the cue collection code and start
     * empty.
     */
    internal var cueTracker = CueTracker(emptyList())
    internal var cueTrackerCues: List<CuesWithTiming> = emptyList()
    /**
     * Prefs from the previous merge; null until the first merge, so a preference change is only
     * detected from the second merge on.
     */
    private var lastMergePrefs: SubtitlePrefs? = null
    internal var currentPosition = 0L

    private val hasAppliedAudioTrackOverride = KeyedValue<Any, Boolean>(false)
    internal val savedSubtitleOverrideHandled = KeyedValue<Any, Boolean>(false)
    /**
     * Every new stream key starts at AUTO_NONE, which is in both allowed-source sets, so a fresh
     * stream is always open to auto-selection.
     */
    internal val selectionSource = KeyedValue<Any, SubtitleSelectionSource>(SubtitleSelectionSource.AUTO_NONE)
    /**
     * Keyed by episodeKey, not streamKey, because addon subtitles depend only on the content and
     * URL.
     */
    internal val externalSubtitlesLoaded = KeyedValue<Any, Boolean>(false)

    // Full locale tag first, then the bare language code.
    private val appLanguageTag: String? = run {
        val locale = Locale.getDefault()
        // For a default locale of pt-BR, "pt-br" is looked up first and "pt" only if that misses;
        // with no match the tag is null and the sort gets no app-language hint.
        val entry = Languages.entryByLowercaseTag[locale.toLanguageTag().lowercase(Locale.ROOT)]
            ?: Languages.entryByLowercaseTag[locale.language.lowercase(Locale.ROOT)]
        entry?.tag
    }

    var listener: Player.Listener? = null

    init {
        // The same callback is later invoked by clearSubtitles with an empty Subtitle.
        subtitleViewModel.onEmbeddedTrackSelected = TrackControllerFunction(session)
    }

    /**
     * episodeKey leaves out the stream index so switching streams does not refetch addon
     * subtitles; streamKey includes it so the saved-override flag and selection source reset on
     * each stream.
     */
    internal fun episodeKey() = Pair(session.launchState.contentId, session.launchState.url)
    internal fun streamKey() = Triple(session.launchState.contentId, session.launchState.url, session.currentStreamIndex)

    private fun applyEmbeddedTrackSelection(subtitle: Subtitle) {
        val player = session.player.value ?: return
        val builder = player.trackSelectionParameters.buildUpon()
        if (subtitle.id == null || subtitle.url != null) {
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
        } else {
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .setPreferredTextLanguage(subtitle.lang)
        }
        player.trackSelectionParameters = builder.build()
    }

    internal suspend fun fetchExternalSubtitles() {
        // Marked not-loaded before any waiting, so merges started meanwhile treat external matches
        // for a saved choice as still pending.
        externalSubtitlesLoaded.set(episodeKey(), false)

        // Suspends until a player exists.
        session.player.first { it != null }
        // Trailers get no addon subtitles but are still marked loaded, so a saved external choice
        // can be settled instead of waiting forever.
        if (session.launchState.isTrailer) {
            externalSubtitlesLoaded.set(episodeKey(), true)
            return
        }

        val type = session.launchState.contentType
        val videoId = session.launchState.contentId
        // Takes one snapshot of the enabled addons and keeps only those that list a "subtitles"
        // resource.
        val addons = addonRepository.enabledAddons
            .map { list -> list.filter { addon -> addon.resources.any { res -> res == "subtitles" } } }
            .first()

        if (addons.isEmpty() || type.isNullOrBlank() || videoId.isNullOrBlank()) {
            _externalTracks.value = emptyList()
            externalSubtitlesLoaded.set(episodeKey(), true)
            return
        }

        _externalTracks.value = emptyList()
        val addonNameByUrl = addons.associate { it.url to AddonRepository.displayName(it) }
        // Example: a stream with videoHash "abc", videoSize 1234 and a blank filename yields
        // {"videoHash": "abc", "videoSize": "1234"}; blank strings and nulls are skipped.
        val playbackHints: Map<String, String> = session.launchState.currentStream?.behaviorHints?.let { hints ->
            buildMap {
                hints.videoHash?.takeIf { it.isNotBlank() }?.let { put("videoHash", it) }
                hints.videoSize?.let { put("videoSize", it.toString()) }
                hints.filename?.takeIf { it.isNotBlank() }?.let { put("filename", it) }
            }
        } ?: emptyMap()

        // supervisorScope returns only after all its children finish, so the loaded flag below is
        // set only once collection is done, and a failing child does not cancel its siblings.
        supervisorScope {
            collectExternalSubtitles(this, this@TrackController, addons, type, videoId, playbackHints, addonNameByUrl.toMutableMap())
        }
        externalSubtitlesLoaded.set(episodeKey(), true)
    }

    private suspend fun mergeAndAutoSelect(key: MergeKey) {
        val prefs = key.prefs
        val embeddedTracks = key.embeddedTracks
        val externalTracks = key.externalTracks
        val hasDiscoveredTracks = key.hasDiscoveredTracks
        val externalSubtitlesLoaded = key.externalSubtitlesLoaded
        val selectedAudioLanguage = key.selectedAudioLanguage

        val settings = settings.value

        // Embedded tracks are listed before external ones, then ordered by preferred subtitle
        // language, secondary subtitle language and app language.
        val combined = embeddedTracks + externalTracks
        val prioritized = combined.sortedByLanguagePreference(
            settings.preferredSubtitleLanguage,
            settings.secondarySubtitleLanguage,
            appLanguageTag
        )

        // The list is published even before tracks are discovered, so the menu fills early while
        // selection waits.
        subtitleViewModel._state.value = subtitleViewModel._state.value.copy(
            availableTracks = prioritized
        )

        if (!hasDiscoveredTracks) {
            return
        }

        // The saved choice is applied at most once per stream key; later merges skip straight to
        // auto-selection.
        if (!savedSubtitleOverrideHandled.get(streamKey())) {
            val contentId = session.launchState.contentId
            val contentType = session.launchState.contentType
            if (contentId != null && contentType != null) {
                val parentId = session.launchState.parentId
                val savedKey = libraryViewModel.getSavedSubtitleTrack(contentId, contentType, parentId)
                if (savedKey != null) {
                    // "off" is recorded as MANUAL, which is in neither allowed-source set, so
                    // auto-selection never turns subtitles back on for this stream.
                    if (savedKey == "off") {
                        subtitleViewModel.selectTrack(null)
                        savedSubtitleOverrideHandled.set(streamKey(), true)
                        selectionSource.set(streamKey(), SubtitleSelectionSource.MANUAL)
                        return
                    }

                    var match = prioritized.firstOrNull { buildSubtitleFingerprint(it) == savedKey }
                    // Embedded tracks have no stable id; compare the leading fingerprint fields instead.
                    if (match == null && savedKey.startsWith("embedded|")) {
                        // With limit 6 a key splits into at most six parts; "embedded|a|b|c|d|e"
                        // gives six parts and needs its first five to match, while a shorter key
                        // needs only four and prefers a non-commentary track.
                        val keyParts = savedKey.split("|", limit = 6)
                        val findEmbedded = { threshold: Int ->
                            prioritized.filter { it.url == null }
                                .filter {
                                    val p = buildSubtitleFingerprint(it).split("|", limit = 6)
                                    p.take(threshold) == keyParts.take(threshold)
                                }
                        }
                        match = if (keyParts.size >= 6) {
                            findEmbedded(5).firstOrNull()
                        } else {
                            val base = findEmbedded(4)
                            base.firstOrNull { !it.isCommentary } ?: base.firstOrNull()
                        }
                    }

                    if (match != null) {
                        subtitleViewModel.selectTrack(match)
                        savedSubtitleOverrideHandled.set(streamKey(), true)
                        selectionSource.set(streamKey(), SubtitleSelectionSource.SAVED_OVERRIDE)
                        return
                    } else if (savedKey.startsWith("embedded|")) {
                        savedSubtitleOverrideHandled.set(streamKey(), true)
                    } else {
                        if (externalSubtitlesLoaded) {
                            savedSubtitleOverrideHandled.set(streamKey(), true)
                        } else {
                            return
                        }
                    }
                } else {
                    savedSubtitleOverrideHandled.set(streamKey(), true)
                }
            } else {
                savedSubtitleOverrideHandled.set(streamKey(), true)
            }
        }

        // Always false on the first merge, since lastMergePrefs is still null then.
        val prefsChanged = lastMergePrefs != null && lastMergePrefs != prefs
        lastMergePrefs = prefs

        // AUTO_PRIMARY and AUTO_FORCED picks are replaced only in foreign-audio mode or after a
        // preference change; MANUAL and SAVED_OVERRIDE picks are never replaced here.
        val allowedSources = if (settings.subtitlesOnlyForForeignAudio || prefsChanged) {
            setOf(SubtitleSelectionSource.AUTO_NONE, SubtitleSelectionSource.AUTO_SECONDARY, SubtitleSelectionSource.AUTO_PRIMARY, SubtitleSelectionSource.AUTO_FORCED)
        } else {
            setOf(SubtitleSelectionSource.AUTO_NONE, SubtitleSelectionSource.AUTO_SECONDARY)
        }

        val canAutoSelect = prioritized.isNotEmpty() && selectionSource.get(streamKey()) in allowedSources
        if (!canAutoSelect) return

        val originalLanguage = session.launchState.originalLanguage
        val primaryLang = resolveAudioLanguage(settings.preferredAudioLanguage, originalLanguage)
        val secondaryLang = resolveAudioLanguage(settings.secondaryAudioLanguage, originalLanguage)

        // With no preferred audio language matching the selected audio, fall through to the regular preferences.
        val matchingLang = if (settings.subtitlesOnlyForForeignAudio && selectedAudioLanguage != null) {
            // Only base codes are compared, so audio "en-US" matches a resolved language "en".
            val candidateLangs = listOfNotNull(primaryLang, secondaryLang)
            candidateLangs.firstOrNull { lang ->
                selectedAudioLanguage.substringBefore('-').equals(lang.substringBefore('-'), ignoreCase = true)
            }
        } else {
            null
        }

        // The audio is already in a preferred language, so only a forced track for it is shown,
        // otherwise none.
        if (matchingLang != null && selectedAudioLanguage != null) {
            val forced = SubtitleViewModel.findForcedTrackForLanguage(selectedAudioLanguage, matchingLang, subtitleViewModel._state.value.availableTracks)
            if (forced != null) {
                if (forced.id != subtitleViewModel._state.value.selectedTrack?.id) subtitleViewModel.selectTrack(forced)
                selectionSource.set(streamKey(), SubtitleSelectionSource.AUTO_FORCED)
            } else {
                subtitleViewModel.autoNone()
                selectionSource.set(streamKey(), SubtitleSelectionSource.AUTO_NONE)
            }
        } else if (settings.preferredSubtitleLanguage == "none" && settings.secondarySubtitleLanguage == "none") {
            val forced = selectedAudioLanguage?.let { audioLang ->
                SubtitleViewModel.findForcedTrackForLanguage(audioLang, primaryLang.orEmpty(), subtitleViewModel._state.value.availableTracks)
            }
            if (forced != null) {
                if (forced.id != subtitleViewModel._state.value.selectedTrack?.id) {
                    subtitleViewModel.selectTrack(forced)
                }
                selectionSource.set(streamKey(), SubtitleSelectionSource.AUTO_FORCED)
            } else {
                subtitleViewModel.autoNone()
                selectionSource.set(streamKey(), SubtitleSelectionSource.AUTO_NONE)
            }
        } else {
            // Primary language first, then secondary, otherwise no subtitles; each branch records
            // the source that made the choice.
            val best = if (settings.preferredSubtitleLanguage != "none") {
                SubtitleViewModel.findBestTrackForLanguage(settings.preferredSubtitleLanguage, subtitleViewModel._state.value.availableTracks)
            } else {
                null
            }

            if (best != null) {
                // Skips selectTrack when the same track id is already selected, so repeated merges
                // do not re-trigger selection.
                if (best.id != subtitleViewModel._state.value.selectedTrack?.id) subtitleViewModel.selectTrack(best)
                selectionSource.set(streamKey(), SubtitleSelectionSource.AUTO_PRIMARY)
            } else if (settings.secondarySubtitleLanguage != "none") {
                val secondaryMatch = SubtitleViewModel.findBestTrackForLanguage(settings.secondarySubtitleLanguage, subtitleViewModel._state.value.availableTracks)
                if (secondaryMatch != null) {
                    if (secondaryMatch.id != subtitleViewModel._state.value.selectedTrack?.id) subtitleViewModel.selectTrack(secondaryMatch)
                    selectionSource.set(streamKey(), SubtitleSelectionSource.AUTO_SECONDARY)
                } else {
                    subtitleViewModel.autoNone()
                    selectionSource.set(streamKey(), SubtitleSelectionSource.AUTO_NONE)
                }
            } else {
                subtitleViewModel.autoNone()
                selectionSource.set(streamKey(), SubtitleSelectionSource.AUTO_NONE)
            }
        }
    }

    /**
     * Runs while the player screen is up: fetches the addon subtitles of each episode, merges
     * them with the embedded tracks and auto-selects, attaches the cue listener and keeps the
     * addon cues on screen in step with the position.
     */
    suspend fun run() = coroutineScope {
        launch {
            // collectLatest cancels an unfinished fetch when the episode changes, so a late result
            // cannot land on the new episode.
            snapshotFlow { episodeKey() }.distinctUntilChanged().collectLatest { fetchExternalSubtitles() }
        }
        launch {
            val episodeKeys = snapshotFlow { episodeKey() }
            // Tracks, stream index, addon tracks, playback state, the episode's loaded flag and
            // settings are folded into one merge key; distinctUntilChanged skips merges whose
            // inputs did not change.
            combine(
                snapshotFlow { session.currentTracks to session.currentStreamIndex },
                _externalTracks,
                playerPlaybackState,
                combine(episodeKeys, externalSubtitlesLoaded.observe(episodeKeys)) { key, loaded -> key to loaded },
                settings,
            ) { tracks, external, state, loaded, s -> SubtitleMergeKeyBuilder(this@TrackController).build(tracks, external, state, loaded, s) }
                .distinctUntilChanged()
                .collectLatest { mergeAndAutoSelect(it) }
        }
        launch {
            // One listener per player instance; collectLatest cancels the previous wait when the
            // player changes, and the finally block removes that listener.
            session.player.filterNotNull().collectLatest { player ->
                val playerListener = TrackControllerPlayerListener(this@TrackController)
                listener = playerListener
                player.addListener(playerListener)
                try {
                    awaitCancellation()
                } finally {
                    player.removeListener(playerListener)
                }
            }
        }
        launch {
            // Cue collection restarts whenever the player, its playing flag, the current cues or
            // the subtitle offset change.
            combine(
                session.player.filterNotNull(),
                playerPlaybackState,
                subtitleViewModel.state,
            ) { player, _, state -> player to Triple(player.isPlaying, state.currentCues, state.offsetMs) }
                .distinctUntilChanged()
                .collectLatest { TrackControllerCueCollector(this@TrackController).collect(it) }
        }
    }

    fun clearSubtitles() {
        // Resets addon tracks and the view model state, then passes an empty Subtitle to the
        // embedded-track callback.
        _externalTracks.value = emptyList()
        subtitleViewModel._state.value = SubtitlePlaybackState()
        subtitleViewModel.onEmbeddedTrackSelected?.invoke(Subtitle())
    }
}
