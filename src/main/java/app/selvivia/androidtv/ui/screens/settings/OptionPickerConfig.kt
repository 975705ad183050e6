package app.selvivia.androidtv.ui.screens.settings

/** Which settings picker is open. Carries the title, the option list, the
 * current value, the apply callback and a [key] identifying the picker. */
data class OptionPickerConfig(
    val title: String,
    val options: List<PickerOption>,
    val selectedId: String,
    val onSelect: (String) -> Unit,
    val key: String,
)
