/*
 * One addon's fetch result; group stays null when no streams arrived.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.AddonStreamGroup

data class StreamFetchOutcome(
    val success: Boolean,
    val group: AddonStreamGroup?,
    val addonUrl: String,
)
