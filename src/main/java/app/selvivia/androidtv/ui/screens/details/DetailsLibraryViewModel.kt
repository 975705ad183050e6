/*
 * Applies watched, unwatched and clear-progress changes to the stored library item of one title,
 * then mirrors the result to the sync service. Each public method launches an IO coroutine under
 * one shared mutex, reads the item from the library repository, builds a changed copy, then
 * upserts it or deletes it depending on shouldPersist. Only after the local write does it read the
 * device token and active profile, and it syncs only when both are usable. Each method picks its
 * bookkeeping by one test: when every video has an episodeId it works on episode ids
 * (watchedEpisodeIds, unwatchedEpisodeIds, currentEpisodeId). Otherwise it falls back to plain
 * video ids (watchedIds, unwatchedIds, episodeProgress).
 */
package app.selvivia.androidtv.ui.screens.details

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import app.selvivia.androidtv.data.LibraryRepositoryImpl
import app.selvivia.androidtv.data.SyncService
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.data.WatchlistRepositoryImpl
import app.selvivia.androidtv.domain.model.findNextAvailableEpisode
import app.selvivia.androidtv.domain.stremio.Video

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * ViewModel that owns the library-progress mutation use cases (mark watched /
 * unwatched, clear progress) for the Details screen.
 */
class DetailsLibraryViewModel(
    application: Application,
    val userSettingsRepository: UserSettingsRepositoryImpl,
    val libraryRepository: LibraryRepositoryImpl,
    watchlistRepository: WatchlistRepositoryImpl,
    val syncService: SyncService,
) : AndroidViewModel(application) {

    private val _isMarkingSeason = kotlinx.coroutines.flow.MutableStateFlow(false)

    private val _toastMessage = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)

    /**
     * Held around every read-modify-write below so two quick actions cannot both read the same
     * item and have the later write silently drop the earlier change; returns inside withLock
     * still release it.
     */
    private val watchedMarkMutex = Mutex()

    /**
     * Clears the playback progress of [videoId] and moves the resume point back to the
     * episode after the last watched one.
     */
    fun clearEpisodeProgress(metaId: String?, videoId: String?, allVideos: List<Video>) {
        // A null meta id gives nothing to look up, so the call is a no-op before any coroutine
        // starts.
        val mid = metaId ?: return
        viewModelScope.launch(Dispatchers.IO) { watchedMarkMutex.withLock {
            // No stored item means no progress to clear, so nothing is written or synced.
            val existing = libraryRepository.getItem(mid) ?: return@launch
            // Passed to findNextAvailableEpisode, which uses it to judge which episodes are
            // available now.
            val now = java.time.Clock.systemUTC()
            val currentOffset = existing.timeOffset
            val currentVid = existing.currentVideoId
            val currentTitle = existing.currentEpisodeTitle
            val currentEpId = existing.currentEpisodeId
            val watchedIds = existing.watchedIds

            // The episode-id path needs a non-empty list in which every video has an episodeId; a
            // single video without one, or an empty list, sends the whole call down the video-id
            // path.
            val next: app.selvivia.androidtv.domain.model.LibraryItem = if (allVideos.isNotEmpty() && allVideos.all { it.episodeId != null }) {
                // A video id that is not in the list, or a match with no episodeId, ends the call
                // with no change.
                val targetVideo = allVideos.find { it.id == videoId } ?: return@launch
                val targetEpId = targetVideo.episodeId ?: return@launch

                val beforeWatchedEpIds = existing.watchedEpisodeIds
                val beforeCurrentEpId = currentEpId
                // Progress is cleared only when the resume point is this episode and its offset is
                // above 1; this class itself writes 0 and 1 as bare resume markers, so those count
                // as nothing to clear.
                if (beforeCurrentEpId == targetEpId && currentOffset > 1L) {
                    // With nothing watched the list stays empty, targetIndex becomes -1 and no
                    // fallback episode is searched.
                    val watchedWithIdentity = if (beforeWatchedEpIds.isNotEmpty()) {
                        allVideos.filter { !it.id.isNullOrBlank() && it.season != null && it.episode != null }
                            .sortedWith(compareBy({ it.season }, { it.episode }))
                    } else emptyList()
                    val targetIndex = watchedWithIdentity.indexOfFirst { it.episodeId == targetEpId }
                    val previousWatched = if (targetIndex > 0) {
                        // Takes the nearest watched episode before the target in season/episode
                        // order; for example, with E1 and E2 watched and the target E4, this finds
                        // E2.
                        watchedWithIdentity.subList(0, targetIndex).lastOrNull { it.episodeId in existing.watchedEpisodeIdSet }
                    } else null
                    // The new resume point is whatever findNextAvailableEpisode gives after that
                    // watched episode; when it gives nothing, the current resume fields are kept.
                    val fallbackNext = previousWatched?.let {
                        findNextAvailableEpisode(allVideos, it.id, now)
                    }
                    // The offset drops to 1 while other episodes stay watched, and to 0 otherwise;
                    // duration is reset in both cases.
                    existing.copy(
                        timeOffset = if (beforeWatchedEpIds.isNotEmpty()) 1L else 0L,
                        duration = 0L,
                        currentVideoId = fallbackNext?.id ?: currentVid,
                        currentEpisodeId = fallbackNext?.episodeId ?: currentEpId,
                        currentEpisodeTitle = fallbackNext?.title ?: currentTitle,
                    )
                } else {
                    // Returning the same instance marks the call as a no-op for the identity check
                    // further down.
                    existing
                }
            } else if (currentVid == videoId && currentOffset > 1L) {
                // The video-id path does the same thing, but it matches videos by id against
                // watchedIds, and it leaves currentEpisodeId unchanged.
                val (nextVid, nextTitle) = if (watchedIds.isNotEmpty() && allVideos.isNotEmpty()) {
                    val watchedSet = watchedIds.toSet()
                    val sorted = allVideos.filter { !it.id.isNullOrBlank() && it.season != null && it.episode != null }
                        .sortedWith(compareBy({ it.season }, { it.episode }))
                    val targetIndex = sorted.indexOfFirst { it.id == videoId }
                    val previousWatched = if (targetIndex > 0) {
                        sorted.subList(0, targetIndex).lastOrNull { it.id in watchedSet }
                    } else null
                    val nextEpisode = previousWatched?.let {
                        findNextAvailableEpisode(allVideos, it.id, now)
                    }
                    if (nextEpisode != null) nextEpisode.id to nextEpisode.title
                    else currentVid to currentTitle
                } else {
                    currentVid to currentTitle
                }
                existing.copy(
                    timeOffset = if (watchedIds.isNotEmpty()) 1L else 0L,
                    duration = 0L,
                    currentVideoId = nextVid,
                    currentEpisodeTitle = nextTitle,
                )
            } else {
                existing
            }

            // Reference identity, not equality: every branch that copied the item is written and
            // synced, while the branches that return existing skip both steps.
            if (next !== existing) {
                // The shouldPersist result picks local upsert or delete here, and also picks the
                // matching remote call below.
                val persisted = next.shouldPersist()
                if (persisted) {
                    libraryRepository.upsertItem(next)
                } else {
                    libraryRepository.deleteItem(mid)
                }

                // first() takes the current value of each settings flow and does not keep
                // listening.
                val token = userSettingsRepository.deviceToken.first()
                val activeProfile = userSettingsRepository.activeProfile.first()
                val profileId = activeProfile?.profileKey
                // Without a non-empty profile key and a token, the change stays local only.
                if (!profileId.isNullOrEmpty() && token != null) {
                    if (persisted) {
                        syncService.pushLibraryItem(profileId, token, next, true, "clear")
                    } else {
                        // This delete passes resetProgress = true, unlike the deletes in the
                        // unwatched methods.
                        syncService.deleteLibraryItem(profileId, token, mid, resetProgress = true)
                    }
                }
            }
        } }
    }

    /**
     * Remove a watched episode id and, when needed, recompute progress.
     * Legacy series falls back to the video-id path.
     */
    fun markEpisodeUnwatched(
        metaId: String?,
        videoId: String?,
        allVideos: List<Video>
    ) {
        val mid = metaId ?: return
        viewModelScope.launch(Dispatchers.IO) { watchedMarkMutex.withLock {
            val existing = libraryRepository.getItem(mid) ?: return@launch
            // Epoch seconds, stored as the value for each new unwatched entry.
            val now = System.currentTimeMillis() / 1000

            var currentVid = existing.currentVideoId
            var currentOffset = existing.timeOffset
            var currentTitle = existing.currentEpisodeTitle
            val currentEpProgress = existing.episodeProgress
            var newWatchedVideoIds = existing.watchedIds
            var newUnwatchedVideoMap = existing.unwatchedIds

            val next: app.selvivia.androidtv.domain.model.LibraryItem = if (allVideos.isNotEmpty() && allVideos.all { it.episodeId != null }) {
                val targetEp = allVideos.find { it.id == videoId }
                val targetEpId = targetEp?.episodeId
                // When the target cannot be resolved, the unchanged item is still written and
                // pushed below, because this method has no identity check.
                if (targetEp == null || targetEpId == null) {
                    existing
                } else {
                    var newWatchedEpIds = existing.watchedEpisodeIds
                    var newUnwatchedEpMap = existing.unwatchedEpisodeIds
                    newWatchedEpIds = newWatchedEpIds - targetEpId
                    // Only an episode that really was watched gets an unwatched entry; unmarking
                    // it again later overwrites its timestamp, since map plus replaces an existing
                    // key.
                    val wasWatched = targetEpId in existing.watchedEpisodeIdSet

                    if (wasWatched) {
                        newUnwatchedEpMap = newUnwatchedEpMap + (targetEpId to now)
                    }

                    // The watched flag follows whether any watched episode ids remain.
                    val afterRemoveEp = existing.copy(
                        watched = newWatchedEpIds.isNotEmpty(),
                        watchedEpisodeIds = newWatchedEpIds,
                        unwatchedEpisodeIds = newUnwatchedEpMap,
                    )

                    // With nothing watched left, the whole resume point is cleared.
                    if (newWatchedEpIds.isEmpty()) {
                        afterRemoveEp.copy(
                            timeOffset = 0L,
                            currentVideoId = null,
                            currentEpisodeTitle = null,
                            currentEpisodeId = null,
                        )
                    } else {
                        val allWithIdentity = allVideos.filter { !it.id.isNullOrBlank() && it.season != null && it.episode != null }
                            .sortedWith(compareBy({ it.season }, { it.episode }))
                        val targetIndex = allWithIdentity.indexOfFirst { it.id == videoId }
                        // This is the position of the current resume episode in the sorted list,
                        // despite the variable name.
                        val lastWatchedIndex = allWithIdentity.indexOfFirst { it.episodeId == existing.currentEpisodeId }

                        // If the unmarked episode is at or before the resume point, the resume
                        // point moves back to it with offset 1; for example, resume at S1E5 and
                        // unmarking S1E2 gives resume S1E2, while unmarking S1E7 leaves the resume
                        // point as it was.
                        if (targetIndex >= 0 && lastWatchedIndex >= 0 && targetIndex <= lastWatchedIndex) {
                            afterRemoveEp.copy(
                                timeOffset = 1L,
                                currentVideoId = targetEp.id,
                                currentEpisodeTitle = targetEp.title,
                                currentEpisodeId = targetEpId,
                            )
                        } else {
                            afterRemoveEp
                        }
                    }
                }
            } else {
                // Legacy videos: no structured identity. Calculate watched state solely from watchedIds.
                newWatchedVideoIds = if (videoId != null) newWatchedVideoIds - videoId else newWatchedVideoIds
                val wasWatched = videoId in existing.watchedIds

                if (wasWatched) {
                    newUnwatchedVideoMap = newUnwatchedVideoMap + (videoId!! to now)
                }

                // This path uses the same rule as the episode-id path, but compares the unmarked
                // video with currentVideoId.
                val (newVid, newOffset, newTitle) = if (newWatchedVideoIds.isNotEmpty()) {
                    val allWithIdentity = allVideos.filter { !it.id.isNullOrBlank() && it.season != null && it.episode != null }
                        .sortedWith(compareBy({ it.season }, { it.episode }))

                    val targetIndex = allWithIdentity.indexOfFirst { it.id == videoId }
                    val currentVidIndex = allWithIdentity.indexOfFirst { it.id == currentVid }

                    if (targetIndex >= 0 && currentVidIndex >= 0 && targetIndex <= currentVidIndex) {
                        val targetEp = allWithIdentity.find { it.id == videoId }
                        Triple(videoId, 1L, targetEp?.title)
                    } else {
                        Triple(currentVid, currentOffset, currentTitle)
                    }
                } else {
                    // With no watched videos left, the resume video, offset and title are all
                    // cleared.
                    Triple(null, 0L, null)
                }

                currentVid = newVid
                currentOffset = newOffset
                currentTitle = newTitle
                // Only this path drops the video's per-video progress entry.
                val newEpProgress = currentEpProgress.toMutableMap().also { it.remove(videoId) }

                existing.copy(
                    watched = newWatchedVideoIds.isNotEmpty(),
                    watchedIds = newWatchedVideoIds,
                    unwatchedIds = newUnwatchedVideoMap,
                    timeOffset = currentOffset,
                    currentVideoId = currentVid,
                    currentEpisodeTitle = currentTitle,
                    episodeProgress = newEpProgress.toMap(),
                )
            }

            // Unlike clearEpisodeProgress, this write and the sync always run, even when nothing
            // changed.
            val persisted = next.shouldPersist()
            if (persisted) {
                libraryRepository.upsertItem(next)
            } else {
                libraryRepository.deleteItem(mid)
            }

            val token = userSettingsRepository.deviceToken.first()
            val activeProfile = userSettingsRepository.activeProfile.first()
            val profileId = activeProfile?.profileKey
            if (!profileId.isNullOrEmpty() && token != null) {
                if (persisted) {
                    // The push sends canMarkWatched = false, unlike the pushes in the mark-watched
                    // methods.
                    syncService.pushLibraryItem(profileId, token, next, canMarkWatched = false)
                } else {
                    syncService.deleteLibraryItem(profileId, token, mid)
                }
            }
        } }
    }

    /**
     * Marks a single episode watched through [app.selvivia.androidtv.domain.series.SeriesProgressMutator],
     * stores the item and pushes it to the backend.
     */
    fun markEpisodeWatched(
        metaId: String?,
        type: String,
        name: String?,
        poster: String?,
        videoId: String?,
        allVideos: List<Video>,
        ageRating: Int? = null
    ) {
        val mid = metaId ?: return
        viewModelScope.launch(Dispatchers.IO) { watchedMarkMutex.withLock {
            // When nothing is stored yet, a fresh item is built from the passed metadata, so
            // marking can create the library entry.
            var item = libraryRepository.getItem(mid)
                ?: app.selvivia.androidtv.domain.model.LibraryItem(
                    imdbId = mid, type = type, name = name.orEmpty(), poster = poster, derivedAge = ageRating,
                )

            // A null video id ends the call here before anything is written; all the progress
            // logic is delegated to SeriesProgressMutator.
            item = app.selvivia.androidtv.domain.series.SeriesProgressMutator.markEpisodeWatched(item, videoId ?: return@launch, allVideos)

            // The item is always upserted; shouldPersist is not checked on this path.
            libraryRepository.upsertItem(item)
            val token = userSettingsRepository.deviceToken.first()
            // A missing profile ends the call quietly, after the local write has already been
            // kept.
            val profileId = userSettingsRepository.activeProfile.first()?.profileKey ?: return@launch
            if (profileId.isEmpty() || token == null) return@launch
            syncService.pushLibraryItem(profileId, token, item)
        } }
    }

    /**
     * Marks a whole season as watched by merging the supplied [episodes] into
     * the existing item's progress in a single read-modify-write, then pushing
     * it to the backend.
     *
     * [episodes] are the meta videos for the target season.
     */
    fun markSeasonWatched(
        metaId: String?,
        type: String,
        name: String?,
        poster: String?,
        episodes: ArrayList<Video>,
        allVideos: List<Video>,
        derivedAge: Int?
    ) {
        val mid = metaId ?: return
        // An empty season list makes the call a no-op.
        val targetEpisodes = episodes.takeIf { it.isNotEmpty() } ?: return
        viewModelScope.launch(Dispatchers.IO) { watchedMarkMutex.withLock {
            // DB write first — local truth is committed before any network call.
            var item = libraryRepository.getItem(mid)
                ?: app.selvivia.androidtv.domain.model.LibraryItem(
                    imdbId = mid, type = type, name = name.orEmpty(), poster = poster, derivedAge = derivedAge,
                )

            val now = java.time.Clock.systemUTC()
            var nextOffset = 0L
            var nextTitle: String? = item.currentEpisodeTitle
            var nextVid: String? = item.currentVideoId

            item = if (allVideos.isNotEmpty() && allVideos.all { it.episodeId != null }) {
                val seasonEpisodeIds = targetEpisodes.mapNotNull { it.episodeId }
                // A season that is already watched is not duplicated by distinct; existing ids
                // keep their order and new ones follow.
                val mergedWatched = (item.watchedEpisodeIds + seasonEpisodeIds).distinct()

                // Episodes without a season or an episode number cannot be ordered, so they are
                // ignored when picking the last one.
                val lastEpisode = targetEpisodes
                    .filter { it.season != null && it.episode != null }
                    .sortedWith(compareBy({ it.season }, { it.episode }))
                    .lastOrNull()
                // When no episode could be ordered, this is called with a null id.
                val nextAvailable = findNextAvailableEpisode(allVideos, lastEpisode?.id, now)

                // The offset is 1 when there is a next episode to resume at. Otherwise it is 0,
                // and the resume point stays on the season's last episode; for example, marking
                // the final season with no later episode gives resume at that season's last
                // episode with offset 0.
                nextOffset = if (nextAvailable != null) 1L else 0L
                nextTitle = nextAvailable?.title ?: lastEpisode?.title ?: nextTitle
                nextVid = nextAvailable?.id ?: lastEpisode?.id ?: nextVid

                item.copy(
                    watchedEpisodeIds = mergedWatched,
                    timeOffset = nextOffset,
                    watched = true,
                    lastWatchedAt = System.currentTimeMillis() / 1000L,
                    currentVideoId = nextVid,
                    currentEpisodeTitle = nextTitle,
                    currentEpisodeId = nextAvailable?.episodeId ?: lastEpisode?.episodeId ?: item.currentEpisodeId
                )
            } else {
                // The video-id path merges video ids and leaves currentEpisodeId as it was.
                val seasonIds = targetEpisodes.mapNotNull { it.id }
                val mergedIds = (item.watchedIds + seasonIds).distinct()

                // Pick the chronologically last episode of the season.
                val lastEpisode = targetEpisodes
                    .filter { it.season != null && it.episode != null }
                    .sortedWith(compareBy({ it.season }, { it.episode }))
                    .lastOrNull()
                val nextAvailable = findNextAvailableEpisode(allVideos, lastEpisode?.id, now)

                nextOffset = if (nextAvailable != null) 1L else 0L
                nextTitle = nextAvailable?.title ?: lastEpisode?.title ?: nextTitle
                nextVid = nextAvailable?.id ?: lastEpisode?.id ?: nextVid

                item.copy(
                    watchedIds = mergedIds,
                    timeOffset = nextOffset,
                    watched = true,
                    lastWatchedAt = System.currentTimeMillis() / 1000L,
                    currentVideoId = nextVid,
                    currentEpisodeTitle = nextTitle,
                )
            }
            // The item is always upserted, because marking sets watched to true.
            libraryRepository.upsertItem(item)

            // Push the single merged item to backend — one call, not N.
            val token = userSettingsRepository.deviceToken.first()
            val profileId = userSettingsRepository.activeProfile.first()?.profileKey ?: return@launch
            if (profileId.isEmpty() || token == null) return@launch
            syncService.pushLibraryItem(profileId, token, item)
        } }
    }


    /**
     * Unmarks every episode of one season ([episodes]) in a single read-modify-write, leaving a
     * tombstone for each one that was watched, then stores and pushes the item like
     * [markEpisodeUnwatched]. A resume point inside the season moves to its first episode, or is
     * cleared when nothing watched is left.
     */
    fun markSeasonUnwatched(metaId: String?, episodes: List<Video>, allVideos: List<Video>) {
        val mid = metaId ?: return
        val targetEpisodes = episodes.takeIf { it.isNotEmpty() } ?: return
        viewModelScope.launch(Dispatchers.IO) { watchedMarkMutex.withLock {
            val existing = libraryRepository.getItem(mid) ?: return@launch
            val now = System.currentTimeMillis() / 1000
            // This is the season's first episode in season/episode order. When no episode has both
            // numbers it is null, and the resume point then stays where it is.
            val first = targetEpisodes.filter { it.season != null && it.episode != null }
                .minWithOrNull(compareBy({ it.season }, { it.episode }))
            val structured = allVideos.isNotEmpty() && allVideos.all { it.episodeId != null }
            // One call never mixes the two identity schemes.
            val next = if (structured) {
                val seasonIds = targetEpisodes.mapNotNull { it.episodeId }.toSet()
                val remaining = existing.watchedEpisodeIds.filter { it !in seasonIds }
                // Unwatched entries are made only for season episodes that were watched, all
                // stamped with the same time.
                val tombstones = seasonIds.filter { it in existing.watchedEpisodeIdSet }.associateWith { now }
                val resumeInSeason = existing.currentEpisodeId in seasonIds
                existing.copy(
                    watched = remaining.isNotEmpty(),
                    watchedEpisodeIds = remaining,
                    unwatchedEpisodeIds = existing.unwatchedEpisodeIds + tombstones,
                ).let { item ->
                    when {
                        // Emptiness is checked first, so a resume point inside the season is
                        // cleared rather than moved when nothing watched remains.
                        remaining.isEmpty() -> item.copy(timeOffset = 0L, currentVideoId = null, currentEpisodeTitle = null, currentEpisodeId = null)
                        resumeInSeason && first != null -> item.copy(timeOffset = 1L, currentVideoId = first.id, currentEpisodeTitle = first.title, currentEpisodeId = first.episodeId)
                        else -> item
                    }
                }
            } else {
                val seasonIds = targetEpisodes.mapNotNull { it.id }.toSet()
                val remaining = existing.watchedIds.filter { it !in seasonIds }
                // The video-id path also drops the per-video progress of every episode in the
                // season.
                val tombstones = seasonIds.filter { it in existing.watchedIds }.associateWith { now }
                val resumeInSeason = existing.currentVideoId in seasonIds
                existing.copy(
                    watched = remaining.isNotEmpty(),
                    watchedIds = remaining,
                    unwatchedIds = existing.unwatchedIds + tombstones,
                    episodeProgress = existing.episodeProgress - seasonIds,
                ).let { item ->
                    when {
                        remaining.isEmpty() -> item.copy(timeOffset = 0L, currentVideoId = null, currentEpisodeTitle = null)
                        resumeInSeason && first != null -> item.copy(timeOffset = 1L, currentVideoId = first.id, currentEpisodeTitle = first.title)
                        else -> item
                    }
                }
            }
            val persisted = next.shouldPersist()
            // The same shouldPersist result chooses both the local operation and the remote one
            // below.
            if (persisted) libraryRepository.upsertItem(next) else libraryRepository.deleteItem(mid)
            val token = userSettingsRepository.deviceToken.first()
            val profileId = userSettingsRepository.activeProfile.first()?.profileKey
            if (profileId.isNullOrEmpty() || token == null) return@launch
            if (persisted) {
                syncService.pushLibraryItem(profileId, token, next, canMarkWatched = false)
            } else {
                syncService.deleteLibraryItem(profileId, token, mid)
            }
        } }
    }
}
