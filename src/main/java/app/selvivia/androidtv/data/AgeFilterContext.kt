/*
 * Holds a profile id together with the age filter matcher applied to it.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.AgeFilterMatcher

data class AgeFilterContext(
    val profileId: String,
    val matcher: AgeFilterMatcher,
)
