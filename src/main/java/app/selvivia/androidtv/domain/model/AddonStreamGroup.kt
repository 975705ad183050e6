package app.selvivia.androidtv.domain.model

/**
 * Streams are untyped, so consumers must check each element's type.
 */
data class AddonStreamGroup(
    val addonUrl: String,
    val addonName: String,
    val streams: List<Any>
)
