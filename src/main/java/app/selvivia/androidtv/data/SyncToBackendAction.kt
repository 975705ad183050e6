/*
 * Pushes a profile's watchlists and pending deletions to the backend in one sync request. invoke
 * reads the profile's current watchlists from the repository and maps each to a SyncWatchlist. It
 * turns each deleted id into a delete request carrying its time. It posts the payload with the
 * profile key and token. The repository's pending deletes are cleared only when the post returns a
 * success result.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.SyncRequest
import app.selvivia.androidtv.network.SyncWatchlist
import app.selvivia.androidtv.network.WatchlistDeleteRequest
import app.selvivia.androidtv.network.WatchlistSync
import kotlinx.coroutines.CoroutineScope

internal class SyncToBackendAction(
    private val repository: WatchlistRepositoryImpl,
    private val profile: Profile,
    private val deletedIds: Map<String, Long>,
    private val token: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val current = this.repository.getAllWatchlistsForProfile(this.profile.id)
        val watchlists = current.map { w ->
            SyncWatchlist(w.id, w.name, w.createdAt, w.lastAddedAt, w.sortOrder, w.permission)
        }
        // A deletion time of zero or less is sent as null.
        val deletes = this.deletedIds.map { entry ->
            WatchlistDeleteRequest(entry.key, entry.value.takeIf { it > 0L })
        }
        val syncPayload = WatchlistSync(watchlists, deletes)
        val request = SyncRequest(watchlists = syncPayload)
        val apiResult = postSync(this.repository.httpClient, request, this.profile.profileKey, this.token)

        // On any other result clearPendingDeletes is not called, so the pending deletes stay in
        // place for a later attempt.
        if (apiResult is ApiResult.Success<*>) {
            this.repository.clearPendingDeletes(this.profile.id)
        }
    }
}
