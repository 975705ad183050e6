package app.selvivia.androidtv.network

import kotlinx.serialization.Serializable

/** Masked recovery email addresses; either may be absent. */
@Serializable
data class RecoveryEmailStatus(
    val confirmedEmailMasked: String? = null,
    val pendingEmailMasked: String? = null,
)
