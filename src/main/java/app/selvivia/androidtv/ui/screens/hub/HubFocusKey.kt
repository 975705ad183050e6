package app.selvivia.androidtv.ui.screens.hub

/**
 * Identity for a hub-surface rail: the [hubType], the rail's [slug] and the preset order it was
 * picked from.
 */
data class HubFocusKey(val hubType: String, val slug: String, val presetOrder: List<String>)
