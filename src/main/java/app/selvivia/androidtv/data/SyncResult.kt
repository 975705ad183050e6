/*
 * Result of a sync: success with optional server time, an error message, or a deleted profile key.
 */
package app.selvivia.androidtv.data

sealed class SyncResult {
    data class Success(val serverTime: Long?) : SyncResult()

    data class Error(val message: String) : SyncResult()

    data class ProfileDeleted(val profileKey: String) : SyncResult()
}
