package app.selvivia.androidtv.domain.model

import app.selvivia.androidtv.domain.stremio.Stream

/**
 * The streams one addon returned, with the addon's URL and display name.
 */
data class AddonStreamGroup(
    val addonUrl: String,
    val addonName: String,
    val streams: List<Stream>
)
