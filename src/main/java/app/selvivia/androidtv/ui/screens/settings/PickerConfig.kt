package app.selvivia.androidtv.ui.screens.settings

import app.selvivia.androidtv.domain.model.Language

/** Which language picker is open: its title, the languages, the selected
 * language code and the select callback. */
data class PickerConfig(
    val title: String,
    val languages: List<Language>,
    val selectedCode: String,
    val onSelect: (String) -> Unit,
)
