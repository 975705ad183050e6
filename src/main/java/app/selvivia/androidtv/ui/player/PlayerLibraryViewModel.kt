/*
 * Keeps the player's per-title library record and mirrors each change to the server. The getSaved*
 * readers resolve a library key from the meta, type and video ids and read one field of the stored
 * LibraryItem; they return 0 or null for "tv" and for titles not in the library. The save* writers
 * run on IO coroutines, update the local repository first, then push or sync to the server.
 * saveProgress also moves series titles to their next episode once the watched threshold is
 * reached, and the scrobble fields below, shared across saves under one lock, drop repeated
 * start/stop states.
 */
package app.selvivia.androidtv.ui.player

import android.app.Application
import android.os.SystemClock
import app.selvivia.androidtv.domain.model.resolveLibraryKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.LibraryRepositoryImpl
import app.selvivia.androidtv.data.SyncService
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.LastStream
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.series.ProgressResult
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.domain.model.findNextAvailableEpisode
import app.selvivia.androidtv.domain.model.seriesPlaybackState
import java.time.Clock
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Reads and writes the player's per-item library state and syncs progress to the server.
 */
class PlayerLibraryViewModel(
    application: Application,
    val userSettingsRepository: UserSettingsRepositoryImpl,
    val libraryRepository: LibraryRepositoryImpl,
    val syncService: SyncService,
) : AndroidViewModel(application) {

    // Scrobble dedupe state.
    private val scrobbleDedupeLock = Any()
    /**
     * Content id, state, position and elapsed-realtime time of the last scrobble let through; read
     * and written only inside scrobbleDedupeLock so concurrent saves compare against a consistent
     * set.
     */
    private var lastScrobbleContentId: String? = null
    private var lastScrobbleState: String? = null
    private var lastScrobblePosSec: Long = 0L
    private var lastScrobbleAtMs: Long = 0L

    /**
     * Returns the resume point in seconds, or 0 when there is nothing to resume (TV, no item, no
     * series state, or no useful offset).
     */
    suspend fun getSavedPosition(metaId: String?, itemType: String?, videoId: String?): Long {
        if (itemType == "tv") return 0L
        val key = resolveLibraryKey(metaId, itemType, videoId)
        val item = libraryRepository.getItem(key) ?: return 0L
        return if (itemType == "series") {
            val state = seriesPlaybackState(item) ?: return 0L
            // A series item holds one playback cursor, so its resume position is used only when
            // the cursor's episode id matches metaId; otherwise playback starts at 0.
            if (state.episodeId == metaId) state.resumePositionSec ?: 0L else 0L
        } else {
            // An offset of 0 or 1 counts as "no position"; saveProgress writes 1 as a marker for a
            // series cursor with no real position yet.
            item.timeOffset.takeIf { it > 1L } ?: 0L
        }
    }

    /**
     * The key used for lookup is the one buildAudioTrackKey makes, so a series keeps a choice per
     * episode and stream while other types keep one per stream index.
     */
    suspend fun getSavedAudioTrack(metaId: String?, itemType: String?, streamIndex: Int, videoId: String?): String? {
        if (itemType == "tv") return null
        val key = resolveLibraryKey(metaId, itemType, videoId)
        val item = libraryRepository.getItem(key) ?: return null
        return item.audioTrackOverrides[buildAudioTrackKey(streamIndex, metaId, itemType)]
    }

    /**
     * Reads the persisted video-scale mode for this item, parsed back to the
     * [VideoScaleMode] enum. Returns null for TV or if no mode has been saved.
     */
    suspend fun getSavedVideoScaleMode(metaId: String?, itemType: String?, videoId: String?): VideoScaleMode? {
        if (itemType == "tv") return null
        val key = resolveLibraryKey(metaId, itemType, videoId)
        val item = libraryRepository.getItem(key) ?: return null
        // Library items persist the mode as the lower-cased enum name.
        return item.videoScaleMode?.let { mode ->
            VideoScaleMode.entries.firstOrNull { it.name.lowercase() == mode }
        }
    }

    /**
     * Gives back the stream last stored for the title, which saveProgress, saveStreamIndex and the
     * next-episode hand-off all write.
     */
    suspend fun getSavedLastStream(metaId: String?, itemType: String?, videoId: String?): LastStream? {
        if (itemType == "tv") return null
        val key = resolveLibraryKey(metaId, itemType, videoId)
        return libraryRepository.getItem(key)?.lastStream
    }

    suspend fun getSavedSubtitleTrack(metaId: String?, itemType: String?, videoId: String?): String? {
        if (itemType == "tv") return null
        val key = resolveLibraryKey(metaId, itemType, videoId)
        // Subtitle choices sit under the single key "title", so one choice covers every stream and
        // episode of the item.
        return libraryRepository.getItem(key)?.subtitleTrackOverrides?.get("title")
    }

    /**
     * Persists a playback checkpoint, marks the title watched once the profile's watched
     * percentage is reached, and for series advances the cursor to the next episode. Items already
     * in the library get a field-level sync; new items are pushed whole after the first local
     * insert.
     */
    fun saveProgress(
        contentId: String,
        playbackState: String?,
        positionSeconds: Long,
        contentType: String,
        parentId: String?,
        name: String?,
        poster: String?,
        derivedAge: Int?,
        durationSeconds: Long,
        thresholdCeilingSec: Long?,
        videos: List<Video>,
        nextEpisodeLastStream: LastStream?,
        streamIndex: Int,
        streamKey: String?,
        lastStream: LastStream?,
    ) {
        // NonCancellable so a save made as the player leaves still reaches the store.
        viewModelScope.launch(Dispatchers.IO + NonCancellable) {
            // Starts as the caller's state; the dedupe below may null it so the save still happens
            // but carries no playback state.
            var state = playbackState
            // Suppress a start/stop scrobble repeating the previous one (same position within 2 s, under 5 s apart).
            if (state == "start" || state == "stop") {
                // Example: a "stop" at 600 s followed 3 s later by a "stop" at 601 s is dropped;
                // the same stop 6 s later, or at 604 s, is let through and becomes the new
                // reference.
                synchronized(scrobbleDedupeLock) {
                    val now = SystemClock.elapsedRealtime()
                    if (contentId == lastScrobbleContentId &&
                        state == lastScrobbleState &&
                        abs(positionSeconds - lastScrobblePosSec) <= 2L &&
                        now - lastScrobbleAtMs < 5000L
                    ) {
                        AppLog.w("PlayerLibraryVM", "Scrobble dedupe: suppressed $state $contentId @ ${positionSeconds}s", null)
                        state = null
                    } else {
                        lastScrobbleContentId = contentId
                        lastScrobbleState = state
                        lastScrobblePosSec = positionSeconds
                        lastScrobbleAtMs = now
                        AppLog.w("PlayerLibraryVM", "Scrobble emit: $state $contentId @ ${positionSeconds}s", null)
                    }
                }
            }

            // An item seen for the first time is built from the given name, poster and age, and
            // isNew records this for the choice between sync and push below.
            val key = resolveLibraryKey(contentId, contentType, parentId)
            val existing = libraryRepository.getItem(key)
            val isNew = existing == null
            val item = existing ?: LibraryItem(key, contentType, name.orEmpty(), poster, derivedAge = derivedAge)
            // With no active profile, the default ProfileSettings supply watchedPercent.
            val settings = userSettingsRepository.activeProfile.first()?.settings ?: ProfileSettings()
            val watchedFraction = settings.watchedPercent / 100f
            // Example: watchedPercent 90 on a 3000 s movie is reached at 2700 s. With duration 0,
            // the threshold is never reached.
            val reachedThreshold = durationSeconds > 0L && positionSeconds >= durationSeconds * watchedFraction

            // Non-series titles keep a plain offset; once past the threshold the offset resets to
            // 0 so the next play starts at the beginning, while watched stays true once set.
            if (contentType != "series") {
                libraryRepository.upsertItem(
                    item.copy(
                        timeOffset = if (reachedThreshold) 0L else positionSeconds,
                        duration = durationSeconds,
                        watched = item.watched || reachedThreshold,
                        lastWatchedAt = System.currentTimeMillis() / 1000,
                        lastStreamIndex = streamIndex,
                        lastStreamKey = streamKey,
                        lastStream = lastStream,
                    ),
                )
                // The existing item is synced field by field; a new one is re-read after upsert so
                // the server gets the stored record.
                if (!isNew) {
                    syncToServer(
                        key, if (reachedThreshold) 0L else positionSeconds, durationSeconds, null, null, null,
                        streamIndex, streamKey, lastStream, state, null, null,
                    )
                } else {
                    libraryRepository.getItem(key)?.let { pushItemToServer(it, state) }
                }
                return@launch
            }

            // The ceiling can only lower the watched threshold, and only when the duration is known.
            val ceiling = thresholdCeilingSec?.takeIf { durationSeconds > 0L }
            // Example: watchedPercent 90 and a 3000 s episode with a 2400 s ceiling give min(0.9,
            // 0.8) = 0.8, reached at 2400 s; a 2900 s ceiling gives 0.967, so 0.9 stays.
            val threshold = if (ceiling != null) min(watchedFraction, ceiling.toFloat() / durationSeconds) else watchedFraction
            val clock = Clock.systemUTC()
            val reached = durationSeconds > 0L && positionSeconds >= durationSeconds * threshold

            // An empty video list also takes the video-id branch.
            val progress = if (videos.isNotEmpty() && videos.all { it.episodeId != null }) {
                // Every video has an episode id: track watched state by episode id.
                val current = videos.firstOrNull { it.id == contentId }
                val episodeId = current?.episodeId
                // An episode id already in the set is not added again, so the watched list holds
                // no duplicates.
                val newlyWatched = reached && episodeId != null && episodeId !in item.watchedEpisodeIdSet
                val watchedEpisodeIds =
                    if (newlyWatched) item.watchedEpisodeIds + episodeId!! else item.watchedEpisodeIds
                // Past the threshold the cursor moves to the next available episode with offset 1;
                // with no next episode it stays on the current one at offset 0. Below the
                // threshold it stays at the current position, with 0 stored as 1.
                val (offset, target) = if (reached) {
                    val next = findNextAvailableEpisode(videos, contentId, clock)
                    if (next != null) 1L to next else 0L to current
                } else {
                    (if (positionSeconds == 0L) 1L else positionSeconds) to current
                }
                ProgressResult(
                    item.copy(
                        timeOffset = offset,
                        duration = durationSeconds,
                        watched = item.watched || reached,
                        lastWatchedAt = System.currentTimeMillis() / 1000,
                        currentVideoId = target?.id ?: contentId,
                        currentEpisodeTitle = target?.title ?: item.currentEpisodeTitle,
                        watchedEpisodeIds = watchedEpisodeIds,
                        currentEpisodeId = target?.episodeId,
                    ),
                    newlyWatched,
                )
            } else {
                // Otherwise track watched state by video id.
                val newlyWatched = reached && contentId !in item.watchedIds
                val watchedIds = if (newlyWatched) item.watchedIds + contentId else item.watchedIds
                // Same cursor rules as the episode-id branch, but watched state is kept as video
                // ids and the title falls back to the item's stored episode title.
                val (offset, videoId, title) = if (!reached) {
                    Triple(
                        if (positionSeconds == 0L) 1L else positionSeconds,
                        contentId,
                        videos.firstOrNull { it.id == contentId }?.title ?: item.currentEpisodeTitle,
                    )
                } else {
                    val next = findNextAvailableEpisode(videos, contentId, clock)
                    if (next == null) {
                        Triple(
                            0L,
                            contentId,
                            videos.firstOrNull { it.id == contentId }?.title ?: item.currentEpisodeTitle,
                        )
                    } else {
                        Triple(1L, next.id!!, next.title)
                    }
                }
                ProgressResult(
                    item.copy(
                        timeOffset = offset,
                        duration = durationSeconds,
                        watched = item.watched || reached,
                        lastWatchedAt = System.currentTimeMillis() / 1000,
                        currentVideoId = videoId,
                        currentEpisodeTitle = title,
                        watchedIds = watchedIds,
                    ),
                    newlyWatched,
                )
            }

            // Use the preloaded next-episode stream only if the cursor moved onto that episode.
            val handoffStream = nextEpisodeLastStream?.takeIf {
                // The preloaded stream applies only when the cursor now points at its video, which
                // happens only after the threshold moved it to the next episode.
                it.videoId != null && it.videoId == progress.item.currentVideoId
            }
            // With a hand-off, the next episode's stream and its filename become the saved stream
            // and key, so the next play resumes that stream; otherwise the stream just played is
            // kept.
            val updated = progress.item.copy(
                lastStreamIndex = streamIndex,
                lastStreamKey = handoffStream?.filename ?: streamKey,
                lastStream = handoffStream ?: lastStream,
            )
            if (handoffStream != null) {
                AppLog.w("PlayerLibraryVM", "Threshold hand-off: stamped lastStream for ${handoffStream.videoId}", null)
            }
            libraryRepository.upsertItem(updated)
            if (!isNew) {
                // Watched episode ids are sent only when updated.isIdNative() is true, otherwise
                // null.
                syncToServer(
                    key,
                    updated.timeOffset,
                    durationSeconds,
                    updated.currentVideoId,
                    updated.watchedIds,
                    updated.currentEpisodeTitle,
                    streamIndex,
                    updated.lastStreamKey,
                    updated.lastStream,
                    state,
                    if (updated.isIdNative()) updated.watchedEpisodeIds else null,
                    updated.currentEpisodeId,
                )
            } else {
                libraryRepository.getItem(key)?.let { pushItemToServer(it, state) }
            }
        }
    }

    /**
     * Records the chosen stream for a title already in the library and pushes the stored item;
     * titles not in the library are ignored.
     */
    fun saveStreamIndex(
        contentId: String,
        contentType: String,
        parentId: String?,
        streamIndex: Int,
        streamKey: String?,
        lastStream: LastStream?,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            val key = resolveLibraryKey(contentId, contentType, parentId)
            val item = libraryRepository.getItem(key) ?: return@launch
            libraryRepository.upsertItem(
                item.copy(lastStreamIndex = streamIndex, lastStreamKey = streamKey, lastStream = lastStream),
            )
            // Pushed with a null state, so a stream change carries no playback state.
            libraryRepository.getItem(key)?.let { pushItemToServer(it, null) }
        }
    }

    /**
     * Remembers the picked audio track for this stream of the title (read back by
     * [getSavedAudioTrack]); a title not yet in the library is added under [name].
     */
    fun saveAudioTrackFingerprint(contentId: String, contentType: String, name: String, streamIndex: Int, parentId: String?, fingerprint: String) {
        // Keeps the overrides of other streams and replaces only this stream's key.
        saveOverride(contentId, contentType, name, parentId) { item ->
            item.copy(audioTrackOverrides = item.audioTrackOverrides + (buildAudioTrackKey(streamIndex, contentId, contentType) to fingerprint))
        }
    }

    /** Remembers the picked subtitle ("off" for none) for the title, read back by [getSavedSubtitleTrack]. */
    fun saveSubtitleFingerprint(contentId: String, contentType: String, name: String, parentId: String?, fingerprint: String) {
        saveOverride(contentId, contentType, name, parentId) { item ->
            item.copy(subtitleTrackOverrides = item.subtitleTrackOverrides + ("title" to fingerprint))
        }
    }

    /** Remembers the zoom mode of a title already in the library (read back by [getSavedVideoScaleMode]). */
    fun saveVideoScaleMode(contentId: String, contentType: String, parentId: String?, mode: VideoScaleMode) {
        viewModelScope.launch(Dispatchers.IO) {
            val key = resolveLibraryKey(contentId, contentType, parentId)
            val item = libraryRepository.getItem(key) ?: return@launch
            libraryRepository.upsertItem(item.copy(videoScaleMode = mode.name.lowercase()))
            libraryRepository.getItem(key)?.let { pushItemToServer(it, null) }
        }
    }

    /**
     * Shared read-modify-write for track overrides: unlike saveStreamIndex, a missing item is
     * created with the given name and no poster before change is applied.
     */
    private fun saveOverride(contentId: String, contentType: String, name: String, parentId: String?, change: (LibraryItem) -> LibraryItem) {
        viewModelScope.launch(Dispatchers.IO) {
            val key = resolveLibraryKey(contentId, contentType, parentId)
            val item = libraryRepository.getItem(key) ?: LibraryItem(key, contentType, name, null)
            libraryRepository.upsertItem(change(item))
            // Re-reading after the upsert pushes what the repository stored rather than the
            // in-memory copy.
            libraryRepository.getItem(key)?.let { pushItemToServer(it, null) }
        }
    }

    /**
     * Sends progress fields for a library key to the active profile; imdbId receives the resolved
     * library key. Runs NonCancellable so a sync begun as the player closes still finishes.
     */
    private fun syncToServer(
        imdbId: String,
        timeOffset: Long,
        duration: Long,
        currentVideoId: String?,
        watchedIds: List<String>?,
        currentEpisodeTitle: String?,
        lastStreamIndex: Int?,
        lastStreamKey: String?,
        lastStream: LastStream?,
        playbackState: String?,
        watchedEpisodeIds: List<Long>?,
        currentEpisodeId: Long?,
    ) {
        viewModelScope.launch(Dispatchers.IO + NonCancellable) {
            // Without a device token, an active profile or a non-empty profile key nothing is
            // sent, and the local save made by the caller stands on its own.
            val token = userSettingsRepository.deviceToken.first() ?: return@launch
            val profile = userSettingsRepository.activeProfile.first() ?: return@launch
            val profileKey = profile.profileKey
            if (profileKey.isNullOrEmpty()) return@launch
            // The timestamp is taken at send time in epoch seconds, not at the time of the local
            // save.
            syncService.syncProgress(
                profileKey,
                token,
                imdbId,
                timeOffset,
                duration,
                System.currentTimeMillis() / 1000,
                currentVideoId,
                watchedIds,
                currentEpisodeTitle,
                lastStreamIndex,
                lastStreamKey,
                lastStream,
                playbackState,
                watchedEpisodeIds,
                currentEpisodeId,
            )
        }
    }

    /** Sends [item] to the active profile on the server; skipped without a device token or profile key. */
    private suspend fun pushLibraryItemToProfileServer(item: LibraryItem, state: String?) {
        // Unlike syncToServer, this sends the whole item, with state as the playback override.
        val token = userSettingsRepository.deviceToken.first() ?: return
        val profileKey = userSettingsRepository.activeProfile.first()?.profileKey?.takeIf { it.isNotEmpty() } ?: return
        syncService.pushLibraryItem(profileKey, token, item, playbackOverride = state)
    }

    /**
     * Wrapper that lets non-suspending callers push an item.
     */
    fun pushItemToServer(item: LibraryItem, state: String?) {
        // NonCancellable so the push still completes if the ViewModel is cleared meanwhile.
        viewModelScope.launch(Dispatchers.IO + NonCancellable) {
            pushLibraryItemToProfileServer(item, state)
        }
    }

    /**
     * Moves the series cursor to another episode locally; the contentId is used as the library key
     * as is, without resolveLibraryKey, and the change is not pushed to the server here.
     */
    fun setCurrentEpisode(contentId: String?, nextVideoId: String, episodeTitle: String?, episodeId: Long?) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null contentId or a missing item leaves the library unchanged.
            val item = libraryRepository.getItem(contentId ?: return@launch) ?: return@launch
            libraryRepository.upsertItem(
                item.copy(
                    currentVideoId = nextVideoId,
                    currentEpisodeTitle = episodeTitle,
                    currentEpisodeId = episodeId,
                ),
            )
        }
    }

    companion object {
        /**
         * Example: stream 3 of a series episode with video id "v1" gives "v1|3"; stream 3 of a
         * movie gives "3".
         */
        fun buildAudioTrackKey(streamIndex: Int, videoId: String?, itemType: String?): String {
            return if (itemType == "series") "$videoId|$streamIndex" else streamIndex.toString()
        }
    }
}
