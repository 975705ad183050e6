package app.selvivia.androidtv.ui.takeover

/** The player-settings menu's rail entries, in rail order; the first is selected on open. */
enum class PlayerSettingsFacet { Playback, Display, Controls }
