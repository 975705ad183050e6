/*
 * Two serializable flags that both default to true when absent from decoded data.
 */
package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

@Serializable
data class ManagerPermissions(
    val showProfileKeyQr: Boolean = true,
    val showContentFilters: Boolean = true
)
