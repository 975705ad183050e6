package app.selvivia.androidtv.ui.components

/**
 * Quick settings content: a title and its sections.
 */
data class RowQuickSettings(
    val title: String,
    val sections: List<QuickSettingsSection>,
)
