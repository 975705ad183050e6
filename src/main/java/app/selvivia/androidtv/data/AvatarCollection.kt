package app.selvivia.androidtv.data

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

// Collection Models
@Serializable
data class AvatarCollection(
    val colors: List<@Contextual Any>,
    val avatars: List<@Contextual Any>
)
