/*
 * Describes settings rows as plain data: a boolean toggle or a language choice, each with its
 * display text and a change callback.
 */
package app.selvivia.androidtv.ui.takeover

import app.selvivia.androidtv.domain.model.Language

/**
 * Being sealed, a when over rows can cover both kinds without an else branch.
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
        val languages: List<Language>,
        val onChange: (String) -> Unit,
    ) : SettingsRowSpec
}
