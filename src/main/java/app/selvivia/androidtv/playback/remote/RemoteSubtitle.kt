/*
 * Describes one subtitle track as a kotlinx-serializable value; every field has a default, so
 * inputs missing any key still decode.
 */
package app.selvivia.androidtv.playback.remote

import kotlinx.serialization.Serializable

/**
 * Missing string keys decode as null and missing flags as false.
 */
@Serializable
data class RemoteSubtitle(
    val id: String? = null,
    val url: String? = null,
    val lang: String? = null,
    val isForced: Boolean = false,
    val isHearingImpaired: Boolean = false,
    val isCommentary: Boolean = false,
    val name: String? = null,
    val addonName: String? = null,
    val addonSubtitleId: String? = null,
)
