/*
 * Holds the filter changes create() writes for a new profile; each part is null when nothing needs
 * writing.
 */
package app.selvivia.androidtv.ui.profilewizard

import app.selvivia.androidtv.domain.model.AgeFilter
import app.selvivia.androidtv.network.ContentFiltersUpdate

data class FilterWrites(
    val ageFilter: AgeFilter?,
    val update: ContentFiltersUpdate?,
)
