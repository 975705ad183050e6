/*
 * On dispose, clears entryFocus.request to null, so no pending entry-focus request outlives the
 * effect.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.DisposableEffectResult

private class EntryFocusDisposer(
    private val entryFocus: TakeoverEntryFocus,
) : DisposableEffectResult {
    override fun dispose() {
        entryFocus.request = null
    }
}
