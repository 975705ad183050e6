package app.selvivia.androidtv.ui.components

import android.view.PixelCopy

import app.selvivia.androidtv.utils.AppLog

import kotlinx.coroutines.CancellableContinuation

import kotlin.coroutines.resume

/** Adapts the framework [PixelCopy] callback to a coroutine — resumes the
 * continuation with `true` on success and `false` (logged) on any other
 * result code so the caller can fall back to a flat fill. */
class ScreenSnapshotPixelCopyListener(
    private val continuation: CancellableContinuation<Boolean>,
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(result: Int) {
        if (result != PixelCopy.SUCCESS) {
            AppLog.w("ScreenSnapshot", "PixelCopy failed with result=$result — frosted surface falls back to flat fill", null)
        }
        // A cancelled or already resumed continuation is left alone. The caller gets false for any
        // non-success result.
        if (continuation.isActive) continuation.resume(result == PixelCopy.SUCCESS)
    }
}
