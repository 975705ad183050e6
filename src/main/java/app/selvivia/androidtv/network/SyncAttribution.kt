/*
 * Serializable holder for an optional screen name; an absent key decodes as null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

@Serializable
data class SyncAttribution(val screenName: String? = null)
