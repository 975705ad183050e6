package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.domain.model.AddonStreamGroup

/**
 * Carries the result of one addon stream fetch.
 *
 * - [success] = true  → the addon responded.
 * - [success] = false → the request failed.
 * - [addonUrl] identifies which addon this outcome belongs to.
 */
data class StreamFetchOutcome(
    val success: Boolean,
    val group: AddonStreamGroup?,
    val addonUrl: String,
)
