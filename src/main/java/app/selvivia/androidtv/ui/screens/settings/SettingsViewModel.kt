/*
 * Backs the settings screen. It exposes the active profile, its settings, the age filter and
 * per-device playback preferences as StateFlows built over the settings repository, and writes
 * changes back through that repository. Profile-level setters go through updateSettings, which
 * applies the transform to the current snapshot and then persists the result on two separate IO
 * coroutines. updateSettingsAtomic instead hands the transform to the repository. Device-level
 * setters call dedicated repository setters. Two actions reach past settings: switching
 * today-episode display into Continue Watching restamps library items and pushes them through the
 * sync service, and refreshCatalogsNow syncs the profile before reloading catalogs.
 */
package app.selvivia.androidtv.ui.screens.settings

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.LibraryRepositoryImpl
import app.selvivia.androidtv.data.SyncResult
import app.selvivia.androidtv.data.SyncService
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.AgeFilterMatcher
import app.selvivia.androidtv.domain.model.AudioOutputMode
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.repository.CatalogRepository
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.utils.midnightOnReleaseEpoch
import app.selvivia.androidtv.utils.releaseCalendarToday

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SettingsViewModel(
    application: Application,
    val repository: UserSettingsRepositoryImpl,
    httpClient: BackendHttpClient,
    catalogRepository: CatalogRepositoryImpl,
    syncService: SyncService,
    libraryRepository: LibraryRepositoryImpl,
) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "SettingsViewModel"
    }

    val httpClient = httpClient
    /**
     * Typed as the CatalogRepository interface, so users of this property see only that
     * interface's members, even though the constructor takes the implementation.
     */
    val catalogRepository: CatalogRepository = catalogRepository
    val syncService = syncService
    val libraryRepository = libraryRepository

    // Reactive active profile and its settings
    val activeProfile = repository.activeProfile
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(2), null)

    /**
     * False until the repository emits a non-null profile. WhileSubscribed(2) stops collecting the
     * upstream 2 ms after the last subscriber leaves.
     */
    val isSettingsReady = activeProfile.map { it != null }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(2), false)

    /**
     * A missing profile maps to a default ProfileSettings(), so readers never see null. When
     * nothing is collecting, .value keeps the initial default or the last value seen.
     */
    val settings = activeProfile.map { it?.settings ?: ProfileSettings() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(2), ProfileSettings())

    /**
     * A null filter from the repository and the initial value both become a pass-through matcher.
     */
    val ageFilter = repository.ageFilter
        .map { AgeFilterMatcher(it ?: AgeFilterMatcher.PassThrough) }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(2),
            AgeFilterMatcher(AgeFilterMatcher.PassThrough),
        )

    /**
     * In this class only setMaxBitrateMbps takes this lock, so it serializes bitrate writes
     * against each other and nothing else.
     */
    val settingsPatchMutex = Mutex()

    /**
     * Low-level settings update — writes to active profile settings AND
     * propagates the change to the reactive `settings` StateFlow.
     *
     * Note: concurrent callers can still lose updates via TOCTOU between
     * reading `value.settings` at function paramter evaluation and
     * calling `repository.updateSettings()`. For critical settings,
     * use [updateSettingsAtomic] instead.
     */
    fun updateSettings(transform: (ProfileSettings) -> ProfileSettings) {
        // Reads the cached StateFlow value. If no profile has been collected yet, the change is
        // dropped with only a warning.
        val profile = activeProfile.value
        if (profile == null) {
            Log.w(TAG, "updateSettings: activeProfile is null, returning early")
            return
        }

        Log.d(TAG, "updateSettings: called for profile=${profile}")
        val before = profile.settings
        // Example of the race noted above: setBingeWatching(true) followed quickly by
        // setSkipIntroEnabled(false) can compute both results from the same before, so the write
        // that lands last discards the other change.
        val after = transform(before)
        Log.d(TAG, "updateSettings: transform result after=${after}")

        // Persist the new settings
        viewModelScope.launch(Dispatchers.IO) {
            // The lambda ignores what is stored and returns the precomputed after, so the stored
            // settings are replaced wholesale.
            Log.d(TAG, "updateSettings: launching coroutine to persist settings")
            Log.d(TAG, "updateSettings: calling repository.updateSettings() with after=${after}")
            // Written with the dirty mark in one edit, so a sync cannot take the server's values over it in between.
            val updated = repository.updateProfileSettings(profile.id, markDirty = true) { after }
            Log.d(TAG, "updateSettings: repository.updateSettings() returned updated=${updated}")
        }

        // Update the reactive StateFlow immediately so subscribers see
        // the change.
        val profileKey = profile.profileKey
        // The same repository write repeated without the markDirty argument. NonCancellable lets
        // it finish even if viewModelScope is cancelled. The two launches run on IO with no
        // ordering between them.
        viewModelScope.launch(Dispatchers.IO + NonCancellable) {
            Log.d(TAG, "updateSettings: updating reactive StateFlow with after=${after}")
            repository.updateProfileSettings(profile.id) { after }
            Log.d(TAG, "updateSettings: reactive StateFlow updated for profileKey=${profileKey}")
        }
    }

    /**
     * Atomic settings update for the active profile: the [transform] is
     * applied inside the launched coroutine rather than to a snapshot
     * taken by the caller.
     *
     * Use this for critical settings (e.g. matchFrameRate,
     * maxBitrateMbps) that concurrent callers could clobber.
     */
    fun updateSettingsAtomic(transform: (ProfileSettings) -> ProfileSettings) {
        val profile = activeProfile.value
        if (profile == null) {
            Log.w(TAG, "updateSettingsAtomic: activeProfile is null, returning early")
            return
        }
        // Only the profile id comes from the snapshot. The transform is applied by the repository
        // call, so it sees the settings held at write time rather than those read here.
        viewModelScope.launch(Dispatchers.IO) {
            repository.updateProfileSettings(profile.id, markDirty = true, transform = transform)
        }
    }

    // ── High-level setter API ──

    val showWhosWatching = repository.showWhosWatching
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = false)
    /**
     * Device preferences start eagerly, so their values stay current even with no subscriber. The
     * initial values show until the repository's first emission.
     */
    val matchFrameRate = repository.matchFrameRate
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = false)
    val tunneledPlayback = repository.tunneledPlayback
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = false)
    /**
     * The initial 102 equals the upper bound of the clamp in setMaxBitrateMbps.
     */
    val maxBitrateMbps = repository.maxBitrateMbps
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = 102)

    fun setMaxBitrateMbps(mbps: Int) {
        // Examples: 150 becomes 102, 0 becomes 2, and 50 passes through unchanged.
        val clamped = mbps.coerceIn(2, 102)
        viewModelScope.launch(Dispatchers.IO) {
            settingsPatchMutex.withLock {
                repository.setMaxBitrateMbps(clamped)
            }
        }
    }

    val streamTimeoutSeconds = repository.streamTimeoutSeconds
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = 30)

    // Dolby Vision / HDR handling
    val filterDvWithoutFallback = repository.filterDvWithoutFallback
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = false)
    val mapDv7ToHevc = repository.mapDv7ToHevc
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = true)
    val stripHdr10Plus = repository.stripHdr10Plus
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = false)

    /**
     * Stored ids map through AudioOutputMode.fromId. PASSTHROUGH is shown until the first
     * emission.
     */
    val audioOutputMode = repository.audioOutputMode.map(AudioOutputMode::fromId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, AudioOutputMode.PASSTHROUGH)

    /**
     * This flow starts eagerly and collects settings, so it keeps settings and activeProfile
     * subscribed for the view model's life. That keeps activeProfile.value and settings.value
     * current for the setters that read them.
     */
    val appLocaleTag = settings.map { it.appLocaleTag }
        .stateIn(viewModelScope, SharingStarted.Eagerly, "")

    fun setUpcomingScheduleEpisodes(value: String) = updateSettings { it.copy(upcomingScheduleEpisodes = value) }

    fun setShowEpisodeInfoInHero(value: Boolean) = updateSettings { it.copy(showEpisodeInfoInHero = value) }

    fun setTodayEpisodeShowsIn(value: String) {
        // Setting the value it already has returns before any write or restamp.
        val previous = settings.value.todayEpisodeShowsIn
        if (value == previous) return
        updateSettings { it.copy(todayEpisodeShowsIn = value) }
        // Restamping runs only on the transition into continue_watching. Any other new value is
        // just saved.
        if (value == "continue_watching" && previous != "continue_watching") {
            // Switching into Continue Watching: re-stamp items whose current episode airs today
            viewModelScope.launch(Dispatchers.IO + NonCancellable) {
                normalizeTodayResurfaceStampsForCw()
            }
        }
    }

    /**
     * Sets `resurfacedAt` to today's release-calendar midnight for library items
     * whose current episode airs today but carry a different resurface stamp,
     * stores them locally and pushes them to the backend when a device token
     * and profile key are available.
     */
    private suspend fun normalizeTodayResurfaceStampsForCw() {
        val today = releaseCalendarToday().toString()
        // If today's midnight cannot be computed, nothing is restamped.
        val todayMidnight = midnightOnReleaseEpoch(today) ?: return

        val items = libraryRepository.items.value.values
        val restamped = items.mapNotNull { item ->
            val resurfacedAt = item.resurfacedAt
            // Items whose stamp is zero or already equals today's midnight are left out.
            if (resurfacedAt == 0L || resurfacedAt == todayMidnight) {
                return@mapNotNull null
            }
            val currentEpisodeId = item.currentEpisodeId
            val currentVideoId = item.currentVideoId
            // An air date matches by episode id or by video id, and the first match wins. If
            // nothing matches, airDate is null and the item is skipped.
            val airDate = item.upcomingAirDates.firstOrNull { date ->
                (currentEpisodeId != null && date.episodeId == currentEpisodeId) ||
                    (currentVideoId != null && date.id == currentVideoId)
            }
            // A plain string comparison: the stored date must match the text of
            // releaseCalendarToday() exactly.
            if (airDate?.date == today) item.copy(resurfacedAt = todayMidnight) else null
        }
        if (restamped.isEmpty()) return

        // The token and profile key are read once for the whole batch.
        val token = repository.deviceToken.first()
        val profileKey = activeProfile.value?.profileKey
        for (item in restamped) {
            // Every restamped item is stored locally first. The push happens only when a token and
            // a non-empty profile key exist, so without them the items are saved locally only.
            libraryRepository.upsertItem(item)
            if (token != null && !profileKey.isNullOrEmpty()) {
                syncService.pushLibraryItem(profileKey, token, item)
            }
        }
    }

    // ── Playback pane setters (each one field of the active profile's settings) ──
    fun setPreferredAudioLanguage(code: String) = updateSettings { it.copy(preferredAudioLanguage = code) }
    fun setSecondaryAudioLanguage(code: String) = updateSettings { it.copy(secondaryAudioLanguage = code) }
    fun setPreferredSubtitleLanguage(code: String) = updateSettings { it.copy(preferredSubtitleLanguage = code) }
    fun setSecondarySubtitleLanguage(code: String) = updateSettings { it.copy(secondarySubtitleLanguage = code) }
    fun setCleanSdhSubtitles(value: Boolean) = updateSettings { it.copy(cleanSdhSubtitles = value) }
    fun setSubtitlesOnlyForForeignAudio(value: Boolean) = updateSettings { it.copy(subtitlesOnlyForForeignAudio = value) }
    fun setBingeWatching(value: Boolean) = updateSettings { it.copy(bingeWatching = value) }
    fun setSkipIntroEnabled(value: Boolean) = updateSettings { it.copy(skipIntroEnabled = value) }
    fun setNextVideoPopupDuration(seconds: Int) = updateSettings { it.copy(nextVideoPopupDuration = seconds) }
    fun setStillWatchingThreshold(episodes: Int) = updateSettings { it.copy(stillWatchingThreshold = episodes) }
    fun setAutoplayFirstStream(value: Boolean) = updateSettings { it.copy(autoplayFirstStream = value) }
    fun setAutoplayContinueWatching(value: Boolean) = updateSettings { it.copy(autoplayContinueWatching = value) }
    fun setPreferredAutoplayAddon(addonId: String) = updateSettings { it.copy(preferredAutoplayAddon = addonId) }
    fun setAutoplayTrailers(value: Boolean) = updateSettings { it.copy(autoplayTrailers = value) }
    fun setAutoplayTrailerDelay(seconds: Int) = updateSettings { it.copy(autoplayTrailerDelay = seconds) }
    fun setTrailerPlayer(id: String) = updateSettings { it.copy(trailerPlayer = id) }
    fun setStreamFallbackEnabled(value: Boolean) = updateSettings { it.copy(streamFallbackEnabled = value) }
    fun setStreamFallbackDelay(seconds: Int) = updateSettings { it.copy(streamFallbackDelay = seconds) }

    // ── Device pane setters (per-device preferences, kept outside the profile) ──
    fun setMatchFrameRate(enabled: Boolean) { viewModelScope.launch(Dispatchers.IO) { repository.setMatchFrameRate(enabled) } }
    fun setTunneledPlayback(enabled: Boolean) { viewModelScope.launch(Dispatchers.IO) { repository.setTunneledPlayback(enabled) } }
    fun setStreamTimeoutSeconds(seconds: Int) { viewModelScope.launch(Dispatchers.IO) { repository.setStreamTimeoutSeconds(seconds) } }
    fun setFilterDvWithoutFallback(enabled: Boolean) { viewModelScope.launch(Dispatchers.IO) { repository.setFilterDvWithoutFallback(enabled) } }
    fun setMapDv7ToHevc(enabled: Boolean) { viewModelScope.launch(Dispatchers.IO) { repository.setMapDv7ToHevc(enabled) } }
    fun setStripHdr10Plus(enabled: Boolean) { viewModelScope.launch(Dispatchers.IO) { repository.setStripHdr10Plus(enabled) } }
    fun setAudioOutputMode(mode: AudioOutputMode) { viewModelScope.launch(Dispatchers.IO) { repository.setAudioOutputMode(mode) } }

    /**
     * Settings → Catalogs → Refresh now: syncs the profile first, so catalogs, screens and hubs edited on the web
     * come in, then reloads every catalog. A failed sync still refreshes; a deleted profile does not.
     */
    fun refreshCatalogsNow() {
        viewModelScope.launch {
            // Waits on the repository's flow rather than the cached StateFlow value, so a profile
            // not yet collected here is still found. A null profile ends the refresh.
            val profile = repository.activeProfile.first() ?: return@launch
            val token = repository.deviceToken.first()
            // A missing token or empty profile key ends the refresh before syncing, so in that
            // case catalogs are not reloaded either.
            if (token == null || profile.profileKey.isEmpty()) return@launch
            when (val result = syncService.syncProfile(profile.profileKey, token, null)) {
                is SyncResult.Success -> Log.w(TAG, "refreshCatalogsNow: sync success")
                is SyncResult.Error -> Log.w(TAG, "refreshCatalogsNow: sync failed: ${result.message}")
                is SyncResult.ProfileDeleted -> { Log.w(TAG, "refreshCatalogsNow: profile deleted"); return@launch }
            }
            // Reached after either Success or Error. Only ProfileDeleted returns early.
            catalogRepository.invalidateAndRefresh(profile.id)
        }
    }

}
