package app.selvivia.androidtv.ui.takeover

/**
 * Sealed, so a `when` over rows must handle both ToggleRow and LanguageRow.
 */
internal sealed interface SettingsRowSpec {
    class ToggleRow(
        val title: String,
        val description: String,
        val checked: Boolean,
        val onToggle: (Boolean) -> Unit,
    ) : SettingsRowSpec

    @Suppress("LongParameterList")
    class LanguageRow(
        val pick: LanguagePick?,
        val title: String,
        val code: String,
        val languages: List<Any?>,
        val onChange: (String) -> Unit,
    ) : SettingsRowSpec
}
