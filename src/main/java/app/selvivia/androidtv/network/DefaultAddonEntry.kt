/*
 * Serializable add-on entry; JSON key "url" fills transportUrl, and a missing enabled decodes as
 * true.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DefaultAddonEntry(
    @SerialName("url") val transportUrl: String,
    val enabled: Boolean = true
)
