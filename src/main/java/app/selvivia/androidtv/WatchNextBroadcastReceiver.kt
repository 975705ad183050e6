/*
 * Handles the launcher's broadcast that a Watch Next program is no longer browsable. It checks the
 * action and program id, then on the container's application scope reads the program row, records
 * a dismissal for ids containing a colon, deletes the row and logs, with pending.finish closing
 * the broadcast on every path.
 */
package app.selvivia.androidtv

import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent

import androidx.tvprovider.media.tv.TvContractCompat
import androidx.tvprovider.media.tv.WatchNextProgram

import app.selvivia.androidtv.utils.AppLog

import kotlinx.coroutines.launch

/**
 * Fires when the user dismisses a Continue Watching tile from the
 * launcher. Records a dismissal marker for the program's media in the
 * library repository and deletes the Watch Next row.
 */
class WatchNextBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "android.media.tv.action.WATCH_NEXT_PROGRAM_BROWSABLE_DISABLED") return
        val programId = intent.getLongExtra("android.media.tv.extra.WATCH_NEXT_PROGRAM_ID", -1L)
        // A missing extra yields the -1 default, so the receiver returns without touching the
        // provider.
        if (programId == -1L) return

        val appContext = context.applicationContext
        val container = (appContext as SelviViaApplication).container
        // Keep the broadcast alive while the lookup and dismissal run
        // on the application scope.
        val pending = goAsync()
        container.applicationScope.launch {
            try {
                // Look up the program's internal provider id.
                val contentUri = ContentUris.withAppendedId(
                    TvContractCompat.WatchNextPrograms.CONTENT_URI,
                    programId
                )
                val internalProviderId = (appContext as SelviViaApplication).contentResolver
                    .query(contentUri, WatchNextProgram.PROJECTION, null, null, null)
                    ?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            // Only the first row is read; an empty cursor or a null query result
                            // leaves the id null, which skips dismissal.
                            WatchNextProgram.fromCursor(cursor).internalProviderId
                        } else null
                    }
                // Ids without a colon are left alone, so no marker is recorded and the row is not
                // deleted.
                if (internalProviderId != null && internalProviderId.contains(":")) {
                    val now = container.libraryRepository.serverAdjustedNow()
                    // The marker is recorded before the delete, so if recording throws, the row
                    // stays and the catch logs the failure.
                    container.libraryRepository.recordWatchNextDismissal(
                        internalProviderId,
                        now
                    )
                    (appContext as SelviViaApplication).contentResolver
                        .delete(contentUri, null, null)
                    AppLog.w(
                        "WatchNextReceiver",
                        "Dismissed $internalProviderId (program $programId), marker at $now",
                        null
                    )
                }
            } catch (e: Exception) {
                // Every exception is swallowed after logging its message, so a failed lookup or
                // delete never escapes the coroutine.
                AppLog.w(
                    "WatchNextReceiver",
                    "Dismissal handling failed for program $programId: ${e.message}",
                    null
                )
            } finally {
                // In finally, finish runs after success, skip and failure alike.
                pending.finish()
            }
        }
    }
}
