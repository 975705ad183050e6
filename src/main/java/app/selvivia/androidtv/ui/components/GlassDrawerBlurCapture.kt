package app.selvivia.androidtv.ui.components

import android.graphics.Bitmap
import android.view.View

import androidx.compose.runtime.MutableState

/** Captures screen blur into [blurBitmap] for [GlassSurface] drawer panels. */
internal suspend fun captureBlurInto(
    hostView: View,
    blurBitmap: MutableState<Bitmap?>,
) {
    blurBitmap.value = captureBlurredScreenSnapshot(hostView)
}

/**
 * Clears and recycles the current snapshot in [blurBitmap], then captures a fresh blurred
 * snapshot of [hostView] into it.
 */
internal suspend fun recaptureBlurInto(
    hostView: View,
    blurBitmap: MutableState<Bitmap?>,
) {
    val stale = blurBitmap.value
    // Clearing the state before recycling means no reader of blurBitmap is handed a recycled
    // bitmap.
    blurBitmap.value = null
    stale?.recycle()
    blurBitmap.value = captureBlurredScreenSnapshot(hostView)
}
