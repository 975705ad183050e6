package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/** A per-control player bar entry with visibility toggle. */
@Serializable
data class PlayerControlEntry(val id: String, val enabled: Boolean = true)
