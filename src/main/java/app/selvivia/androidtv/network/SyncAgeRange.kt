/*
 * Serializable optional age bounds; a missing min or max key decodes as null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncAgeRange(val minAge: Int? = null, val maxAge: Int? = null)
