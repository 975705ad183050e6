/*
 * Picks one of four orderings by classId: 0 sorts UpcomingItem releaseDate ascending, 1 sorts
 * LibraryItem cwSortKey descending, 2 sorts lastWatchedAt descending, and any other value sorts
 * ParsedEpisode episode ascending. The casts are unchecked, so an element of the wrong type throws
 * ClassCastException.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.UpcomingItem

import kotlin.comparisons.compareValues

class LibraryViewModelSortComparator(
    val classId: Int,
) : Comparator<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(
        a: Any?,
        b: Any?,
    ): Int = when (classId) {
        0 -> compareValues((a as UpcomingItem).releaseDate, (b as UpcomingItem).releaseDate)
        1 -> compareValues((b as LibraryItem).cwSortKey, (a as LibraryItem).cwSortKey)
        2 -> compareValues((b as LibraryItem).lastWatchedAt, (a as LibraryItem).lastWatchedAt)
        else -> compareValues((a as ParsedEpisode).episode, (b as ParsedEpisode).episode)
    }
}
