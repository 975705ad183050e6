/*
 * Pairs a stream with the URL and optional name of the addon that supplied it.
 */
package app.selvivia.androidtv.ui.takeover

import app.selvivia.androidtv.domain.stremio.Stream

data class StreamEntry(
    val addonUrl: String,
    val addonName: String?,
    val stream: Stream,
)
