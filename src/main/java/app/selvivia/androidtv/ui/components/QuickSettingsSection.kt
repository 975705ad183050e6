package app.selvivia.androidtv.ui.components

/**
 * A group of rows with an optional title.
 */
data class QuickSettingsSection(
    val title: String?,
    val rows: List<QuickSettingRow>,
)
