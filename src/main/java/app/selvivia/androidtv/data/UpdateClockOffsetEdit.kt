/*
 * Writes the given offset under the repository's clockOffsetKey when run as a preferences edit,
 * replacing any earlier value.
 */
package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.MutablePreferences

internal class UpdateClockOffsetEdit(
    private val repository: LibraryRepositoryImpl,
    private val offset: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[repository.clockOffsetKey] = offset
    }
}
