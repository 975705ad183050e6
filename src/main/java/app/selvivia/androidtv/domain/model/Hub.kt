package app.selvivia.androidtv.domain.model

import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so decoding fails without it.
 */
@Serializable
data class Hub(
    val id: Int,
    val systemKey: String? = null,
    val name: String = "",
    val detailViewType: String = "",
    val isShared: Boolean = false,
    val attributedTo: String? = null
)
