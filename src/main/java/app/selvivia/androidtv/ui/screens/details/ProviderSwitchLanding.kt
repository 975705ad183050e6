package app.selvivia.androidtv.ui.screens.details

/**
 * Landing coordinates for a provider switch: the season to show and the
 * episode position within it. Either may be null.
 */
data class ProviderSwitchLanding(val season: Int?, val episodeIndex: Int?)
