package app.selvivia.androidtv.domain.stremio

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Every field has a default, so absent JSON keys decode cleanly; the three transient fields are
 * never serialized and keep their defaults when decoded.
 */
@Serializable
data class Subtitle(
    val id: String? = null,
    val url: String? = null,
    val lang: String? = null,
    /** Server flag: forced/foreign-only subtitle. */
    val isForced: Boolean = false,
    /** Server flag: SDH / CC ("hearing impaired") subtitle. */
    val isHearingImpaired: Boolean = false,
    /** Server flag: commentary/descriptive subtitle. */
    val isCommentary: Boolean = false,
    @Transient val addonName: String? = null,
    @Transient val name: String? = null,
    @Transient val addonSubtitleId: String? = null,
)
