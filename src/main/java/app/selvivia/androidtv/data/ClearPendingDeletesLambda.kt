/*
 * Erases all pending-delete records for one profile by removing that profile's whole key from the
 * mutable preferences it receives.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

internal class ClearPendingDeletesLambda(
    private val repository: WatchlistRepositoryImpl,
    private val profileId: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.remove(WatchlistRepositoryImpl.pendingDeletesKey(profileId))
    }
}
