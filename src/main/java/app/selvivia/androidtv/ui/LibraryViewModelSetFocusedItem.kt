/*
 * Loads full metadata for a focused item, either immediately or after a 150 ms pause.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.stremio.MetaPreview

suspend fun LibraryViewModel.setFocusedItemAfterDelay(item: MetaPreview) {
    kotlinx.coroutines.delay(150)
    fetchFullMeta(item)
}

suspend fun LibraryViewModel.setFocusedItemNow(item: MetaPreview) {
    fetchFullMeta(item)
}
