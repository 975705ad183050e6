package app.selvivia.androidtv.ui.screens.details

/**
 * All fields are read-only, so derive a changed state with copy().
 */
data class DetailsStreamsState(
    val target: StreamsTarget,
    val addonUrls: List<String>,
    val addonNameByUrl: Map<String, String>,
    val groups: List<AddonGroup>,
    val pending: Int,
    val preferredAutoplayAddonUrl: String?,
    val pick: StreamPick?,
    val landing: StreamPick?,
    val restoreFocusPick: StreamPick? = null,
)
