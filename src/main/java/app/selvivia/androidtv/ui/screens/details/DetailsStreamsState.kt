/*
 * Immutable snapshot of stream lookup for one target: addon URLs with display names, received
 * stream groups, a pending count, and optional autoplay, landing and focus-restore picks.
 */
package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.domain.model.AddonStreamGroup

data class DetailsStreamsState(
    val target: StreamsTarget,
    val addonUrls: List<String> = emptyList(),
    val addonNameByUrl: Map<String, String> = emptyMap(),
    val groups: List<AddonStreamGroup> = emptyList(),
    val pending: Int = 0,
    val preferredAutoplayAddonUrl: String? = null,
    val pick: StreamPick? = null,
    val landing: StreamPick? = null,
    val restoreFocusPick: StreamPick? = null,
)
