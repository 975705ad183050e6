/*
 * Bundles a library item with a flag for a crossed watched threshold.
 */
package app.selvivia.androidtv.domain.series

import app.selvivia.androidtv.domain.model.LibraryItem

data class ProgressResult(
    @JvmField val item: LibraryItem,
    @JvmField val watchedThresholdCrossed: Boolean,
)
