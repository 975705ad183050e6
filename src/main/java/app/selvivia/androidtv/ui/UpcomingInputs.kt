/*
 * Groups candidate library items with two flags and a locale tag into one value.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.LibraryItem

data class UpcomingInputs(
    val candidates: List<LibraryItem>,
    val cwIncludesAirDayItems: Boolean,
    val nextEpisodeOnly: Boolean,
    val localeTag: String,
)
