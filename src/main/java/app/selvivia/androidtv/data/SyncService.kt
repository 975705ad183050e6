package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.LastStream
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.DeleteRequest
import app.selvivia.androidtv.network.LibrarySync
import app.selvivia.androidtv.network.ProfileUpdateRequest
import app.selvivia.androidtv.network.hideItem
import app.selvivia.androidtv.network.ProgressUpdateRequest
import app.selvivia.androidtv.network.SyncCatalogDefinition
import app.selvivia.androidtv.network.SyncHub
import app.selvivia.androidtv.network.SyncLayout
import app.selvivia.androidtv.network.SyncLibraryItem
import app.selvivia.androidtv.network.SyncScreen
import app.selvivia.androidtv.network.toDomain
import app.selvivia.androidtv.network.toHubs
import app.selvivia.androidtv.network.toSidebarScreen
import app.selvivia.androidtv.network.SyncReaction
import app.selvivia.androidtv.network.SyncReactionKey
import app.selvivia.androidtv.network.SyncRequest
import app.selvivia.androidtv.network.SyncResponse
import app.selvivia.androidtv.network.SyncSavedCollection
import app.selvivia.androidtv.network.SyncWatchlist
import app.selvivia.androidtv.network.toSyncLibraryItem
import app.selvivia.androidtv.network.toSyncProfile
import app.selvivia.androidtv.network.toSyncProfileSettings
import app.selvivia.androidtv.utils.AppLog
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonElement

/**
 * Account sync with the backend (`/sync/{profileKey}`): pushes the library edits made on the
 * device (dirty items and pending deletes) and takes the server's profile, library, watchlists, saved
 * collections and reactions back. A 404 means the profile was deleted on the server.
 */
class SyncService(
    private val backendHttpClient: BackendHttpClient,
    private val libraryRepository: LibraryRepositoryImpl,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    private val watchlistRepository: WatchlistRepositoryImpl,
    private val savedCollectionRepository: SavedCollectionRepository,
    private val catalogRepository: CatalogRepositoryImpl,
    private val reactionsRepository: ReactionsRepository,
) {
    /** Full sync of the active profile; [profileKey] names it (null or empty: nothing to do). */
    suspend fun syncAllData(profileKey: String?) {
        val token = userSettingsRepository.deviceToken.first()
        if (profileKey.isNullOrEmpty() || token.isNullOrEmpty()) return
        pushSettingsIfDirty(profileKey, token)
        // The profile's watchlists (renames, sort orders, pending deletes) go up before the pull.
        userSettingsRepository.profiles.first().firstOrNull { it.profileKey == profileKey }?.let { watchlistRepository.syncToBackend(it, token) }
        syncProfile(profileKey, token, null)
    }

    /** Sync of the active profile (poll, foreground, after registration); [reason] is logged. */
    suspend fun syncActiveProfile(since: Long?, reason: String): SyncResult? {
        val token = userSettingsRepository.deviceToken.first() ?: return null
        val profileKey = userSettingsRepository.activeProfile.first()?.profileKey?.takeIf { it.isNotEmpty() } ?: return null
        AppLog.w(TAG, "syncActiveProfile ($reason, since=$since)", null)
        return syncProfile(profileKey, token, null)
    }

    /** Sends the local edits of the profile [key] (its settings when dirty, as [syncAllData]) and applies the server's state. */
    suspend fun syncProfile(key: String, deviceToken: String, onResult: ((SyncResult) -> Unit)?): SyncResult {
        pushSettingsIfDirty(key, deviceToken)
        val result = runSync(key, deviceToken)
        onResult?.invoke(result)
        return result
    }

    /** Pushes every dirty item and pending delete of [profileKey] (and merges the reply). */
    suspend fun pushAllItems(profileKey: String, token: String): SyncResult = runSync(profileKey, token)

    /** The first sync of a new [profile], not stored here yet: it carries the profile, which makes its account on the server. */
    suspend fun createAccount(profile: Profile, token: String): SyncResult = runSync(profile.profileKey, token, profile)

    private suspend fun runSync(profileKey: String, token: String, profile: Profile? = null): SyncResult {
        val profileId = profile?.id ?: profileIdFor(profileKey) ?: return SyncResult.Error("Unknown profile $profileKey")
        val items = libraryRepository.getAllItemsForProfile(profileId).associateBy { it.imdbId }
        val dirty = libraryRepository.getDirtyItems(profileId)
        val pendingDeletes = libraryRepository.getPendingDeletes(profileId)
        val request = SyncRequest(
            profile = profile?.toSyncProfile(),
            library = LibrarySync(
                upsert = dirty.mapNotNull { items[it]?.toSyncLibraryItem() },
                delete = pendingDeletes.map { (imdbId, at) -> DeleteRequest(imdbId, at.takeIf { it > 0 }) },
            ),
        )
        return when (val response = postSync(backendHttpClient, request, profileKey, token)) {
            is ApiResult.Success -> {
                val body = response.data
                if (body.deleted) return SyncResult.ProfileDeleted(profileKey)
                libraryRepository.removeDirtyItems(profileId, dirty)
                libraryRepository.clearPendingDeletes(profileId)
                apply(profileId, profileKey, body)
                SyncResult.Success(body.serverTime)
            }
            is ApiResult.HttpError ->
                if (response.code == 404) SyncResult.ProfileDeleted(profileKey) else SyncResult.Error("HTTP ${response.code}")
            is ApiResult.NetworkError -> SyncResult.Error(response.message)
        }
    }

    private suspend fun apply(profileId: String, profileKey: String, body: SyncResponse) {
        val json = backendHttpClient.json
        // serverTime is in ms; the offset is kept in seconds, as the stamps it is added to.
        body.serverTime?.let { libraryRepository.updateClockOffset((it - System.currentTimeMillis()) / 1000) }
        // The server's profile replaces the stored one (its local id and key stay); settings edited
        // here and not pushed yet (dirty) stay too, and go up with the next push. The mark is read in
        // the same edit that writes, so an edit made meanwhile is not overwritten.
        if (body.profile != null) {
            val server = body.profile.toDomain()
            userSettingsRepository.mergeProfile(profileId) { local, dirty ->
                val settings = if (dirty) local.settings
                    else server.settings.copy(lastCatalogsRevision = local.settings.lastCatalogsRevision, lastScreensRevision = local.settings.lastScreensRevision)
                local.copy(name = server.name, avatarKey = server.avatarKey, avatarColor = server.avatarColor,
                    addons = server.addons, settings = settings, hasPinSet = server.hasPinSet)
            }
        }
        val serverItems = body.library.decodeEach { json.decodeFromJsonElement(SyncLibraryItem.serializer(), it) }
        if (serverItems.isNotEmpty()) libraryRepository.mergeItemsFromServer(profileId, serverItems.map { it.toLibraryItem() })
        val deleted = body.deletedLibraryItems.decodeEach { json.decodeFromJsonElement(DeleteRequest.serializer(), it) }
        if (deleted.isNotEmpty()) libraryRepository.removeItemsLocally(profileId, deleted.map { it.imdbId }.toSet())
        if (body.watchlists.isNotEmpty()) {
            val watchlists = body.watchlists.decodeEach { json.decodeFromJsonElement(SyncWatchlist.serializer(), it) }
            watchlistRepository.replaceAllWatchlists(profileId, watchlists.map { Watchlist(it.id, it.name, it.createdAt, it.lastAddedAt, it.sortOrder, it.permission) })
        }
        val saved = body.savedCollections.decodeEach { json.decodeFromJsonElement(SyncSavedCollection.serializer(), it) }
        savedCollectionRepository.replaceAll(profileId, saved.map { SavedCollection(it.collectionTmdbId, it.name, it.poster, it.backdrop, it.overview, it.savedAt) })
        if (body.catalogs.isNotEmpty() || body.screens.isNotEmpty() || body.hubs.isNotEmpty()) {
            val layouts = body.layouts.decodeEach { json.decodeFromJsonElement(SyncLayout.serializer(), it) }.associateBy { it.id }
            val screens = body.screens.decodeEach { json.decodeFromJsonElement(SyncScreen.serializer(), it) }
                .map { it.toSidebarScreen(layouts[it.layoutId]) }
            catalogRepository.context.catalogDefinitionDataStore.edit { prefs ->
                catalogRepository.saveCatalog(
                    prefs, profileId,
                    body.catalogs.decodeEach { json.decodeFromJsonElement(SyncCatalogDefinition.serializer(), it).toDomain() },
                    screens.takeIf { body.screens.isNotEmpty() },
                    body.hubs.decodeEach { json.decodeFromJsonElement(SyncHub.serializer(), it) }.toHubs(),
                )
            }
        }
        body.reactions?.let { rows ->
            reactionsRepository.mergeFromSync(
                profileKey,
                rows.decodeEach { json.decodeFromJsonElement(SyncReaction.serializer(), it) },
                body.deletedReactions.orEmpty().decodeEach { json.decodeFromJsonElement(SyncReactionKey.serializer(), it) },
            )
        }
    }

    /**
     * Sends [item] to the server as a library PUT. [fullSync] makes the item replace the server's
     * state (forceReset); [playbackOverride] is sent as its playback state ("clear" clears it);
     * without [canMarkWatched] the item goes up unwatched.
     */
    suspend fun pushLibraryItem(
        profileKey: String,
        token: String,
        item: LibraryItem,
        fullSync: Boolean = false,
        playbackOverride: String? = null,
        canMarkWatched: Boolean = true,
    ) {
        val sync = item.toSyncLibraryItem().let { if (canMarkWatched) it else it.copy(watched = false) }
        val result = syncProfileItem(profileKey, token, sync, fullSync, playbackOverride)
        if (result !is ApiResult.Success) AppLog.w(TAG, "push ${item.imdbId} failed: $result", null)
    }

    /** The player's form: [playbackState] is the state the player left the item in. */
    suspend fun pushLibraryItem(profileKey: String, token: String, item: LibraryItem, playbackState: String?) =
        pushLibraryItem(profileKey, token, item, fullSync = false, playbackOverride = playbackState)

    private suspend fun syncProfileItem(profileKey: String, token: String, item: SyncLibraryItem, forceReset: Boolean, playbackState: String?): ApiResult<SyncLibraryItem> =
        backendHttpClient.putLibraryItem(
            profileKey, item.imdbId, token,
            app.selvivia.androidtv.network.LibraryItemUpdateRequest(
                type = item.type, name = item.name, poster = item.poster, inLibrary = item.inLibrary,
                watchlistId = item.watchlistId, timeOffset = item.timeOffset, duration = item.duration,
                watched = item.watched, lastWatchedAt = item.lastWatchedAt, currentVideoId = item.currentVideoId,
                currentEpisodeTitle = item.currentEpisodeTitle,
                episodeProgress = item.episodeProgress.mapValues { it.value.toString() },
                watchedIds = item.watchedIds, lastStreamIndex = item.lastStreamIndex, lastStreamKey = item.lastStreamKey,
                lastStream = item.lastStream, forceReset = forceReset, updatedAt = item.updatedAt,
                playbackState = playbackState, dismissedFromCWAt = item.dismissedFromCWAt, resurfacedAt = item.resurfacedAt,
                droppedAt = item.droppedAt, derivedAge = item.derivedAge,
                watchedEpisodeIds = item.watchedEpisodeIds?.map { it.toString() },
            ),
        )

    /** The player's progress report for [imdbId], sent as a progress PATCH. */
    suspend fun syncProgress(
        profileKey: String,
        token: String,
        imdbId: String,
        timeOffset: Long,
        duration: Long,
        lastWatchedAt: Long,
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
        val result = backendHttpClient.patchProgress(
            profileKey, imdbId, token,
            ProgressUpdateRequest(
                timeOffset = timeOffset, duration = duration, lastWatchedAt = lastWatchedAt,
                currentVideoId = currentVideoId, currentEpisodeTitle = currentEpisodeTitle, watchedIds = watchedIds,
                lastStreamIndex = lastStreamIndex, lastStreamKey = lastStreamKey, lastStream = lastStream,
                playbackState = playbackState, watchedEpisodeIds = watchedEpisodeIds?.map { it.toString() },
                currentEpisodeId = currentEpisodeId,
            ),
        )
        if (result !is ApiResult.Success) AppLog.w(TAG, "progress $imdbId failed: $result", null)
    }

    /**
     * Deletes [imdbId] on the server through the next sync: it is queued as a pending delete and
     * dropped locally (its progress too when [clearLocalProgress] or [resetProgress]).
     */
    suspend fun deleteLibraryItem(
        profileKey: String,
        token: String,
        imdbId: String,
        clearLocalProgress: Boolean = false,
        resetProgress: Boolean = false,
    ) {
        if (clearLocalProgress || resetProgress) libraryRepository.resetProgress(imdbId, clearPlaybackOnly = false)
        libraryRepository.deleteItem(imdbId)
        runSync(profileKey, token)
    }

    /**
     * Hides [imdbId] for the active profile: kept in its hidden ids, dropped from cached rows and
     * sent to the server (`POST /sync/{key}/hidden/{id}`); without a token it goes up with the
     * next settings push.
     */
    suspend fun hideTitle(imdbId: String) {
        val profile = userSettingsRepository.activeProfile.first() ?: return
        userSettingsRepository.updateProfileSettings(profile.id) { s ->
            if (imdbId in s.hiddenIds) s else s.copy(hiddenIds = s.hiddenIds + imdbId)
        }
        catalogRepository.removeHiddenId(imdbId)
        val token = userSettingsRepository.deviceToken.first()
        val sent = !token.isNullOrEmpty() && profile.profileKey.isNotEmpty() &&
            backendHttpClient.hideItem(token, profile.profileKey, imdbId) is ApiResult.Success
        if (!sent) userSettingsRepository.setSettingsDirty(true)
    }

    /**
     * Pushes the active profile's settings when they were changed on this device. An edit made while
     * they are sent keeps the dirty mark, so the next push sends it and a pull does not take it over.
     */
    suspend fun pushSettingsIfDirty(profileKey: String, token: String) {
        if (userSettingsRepository.settingsDirty.first() != true) return
        val profile = userSettingsRepository.profiles.first().firstOrNull { it.profileKey == profileKey } ?: return
        val result = backendHttpClient.patchProfile(profileKey, token, ProfileUpdateRequest(settings = profile.settings.toSyncProfileSettings()))
        if (result is ApiResult.Success) userSettingsRepository.clearSettingsDirtyIfUnchanged(profile.id, profile.settings)
    }

    private suspend fun profileIdFor(profileKey: String): String? =
        userSettingsRepository.profiles.first().firstOrNull { it.profileKey == profileKey }?.id

    // Rows that do not decode are skipped.
    private inline fun <T> List<JsonElement>.decodeEach(decode: (JsonElement) -> T): List<T> =
        mapNotNull { runCatching { decode(it) }.getOrNull() }

    private fun SyncLibraryItem.toLibraryItem(): LibraryItem = LibraryItem(
        imdbId = imdbId, type = type, name = name, poster = poster,
        inLibrary = inLibrary, watchlistId = watchlistId,
        timeOffset = timeOffset, duration = duration, watched = watched, lastWatchedAt = lastWatchedAt ?: 0,
        currentVideoId = currentVideoId, currentEpisodeTitle = currentEpisodeTitle,
        episodeProgress = episodeProgress, watchedIds = watchedIds,
        lastStreamIndex = lastStreamIndex, lastStreamKey = lastStreamKey, lastStream = lastStream,
        inLibraryAt = inLibraryAt ?: 0, inWatchlistAt = inWatchlistAt ?: 0,
        audioTrackOverrides = audioTrackOverrides.orEmpty(), subtitleTrackOverrides = subtitleTrackOverrides.orEmpty(),
        videoScaleMode = videoScaleMode, updatedAt = updatedAt ?: 0,
        dismissedFromCWAt = dismissedFromCWAt ?: 0, resurfacedAt = resurfacedAt ?: 0, droppedAt = droppedAt ?: 0,
        unwatchedAt = unwatchedAt ?: 0, unwatchedIds = unwatchedIds.orEmpty(), derivedAge = derivedAge,
        watchedEpisodeIds = watchedEpisodeIds.orEmpty(),
        unwatchedEpisodeIds = unwatchedEpisodeIds.orEmpty().mapNotNull { (k, v) -> k.toLongOrNull()?.let { it to v } }.toMap(),
        currentEpisodeId = currentEpisodeId,
    )

    private companion object {
        const val TAG = "SyncService"
    }
}
