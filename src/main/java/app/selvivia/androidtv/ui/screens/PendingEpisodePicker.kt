/*
 * Bundles the target episode, its stream group and whether playback was running.
 */
package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.domain.model.AddonStreamGroup
import app.selvivia.androidtv.domain.stremio.Video

data class PendingEpisodePicker(
    val targetVideo: Video,
    val targetStreamGroup: AddonStreamGroup,
    val wasPlaying: Boolean,
)
