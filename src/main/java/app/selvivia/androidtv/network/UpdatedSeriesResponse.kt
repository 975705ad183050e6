/*
 * Serializable list of UpdatedSeriesEntry items, where a missing updatedSeries key decodes to an
 * empty list.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class UpdatedSeriesResponse(
    val updatedSeries: List<UpdatedSeriesEntry> = emptyList()
)
