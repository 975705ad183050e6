package app.selvivia.androidtv.ui.player

/**
 * The audio menu's settings pane: each audio language setting next to the callback that changes
 * it. A new instance must be built to show a new value.
 */
data class AudioSettingsCallbacks(
    val preferredLanguage: String,
    val secondaryLanguage: String,
    val onPreferredLanguageChange: (String) -> Unit,
    val onSecondaryLanguageChange: (String) -> Unit,
)

/**
 * The subtitle menu's settings pane: the subtitle language settings and the clean-SDH and
 * foreign-audio-only toggles, each next to the callback that changes it.
 */
data class SubtitleSettingsCallbacks(
    val preferredLanguage: String,
    val secondaryLanguage: String,
    val cleanSdh: Boolean,
    val foreignAudioOnly: Boolean,
    val onPreferredLanguageChange: (String) -> Unit,
    val onSecondaryLanguageChange: (String) -> Unit,
    val onCleanSdhChange: (Boolean) -> Unit,
    val onForeignAudioOnlyChange: (Boolean) -> Unit,
)
