package app.selvivia.androidtv.ui.screens.settings

// Click handler of an option row: reports the chosen option.
internal class OptionPickerPaneSelectAction(private val onOptionSelected: (PickerOption) -> Unit, private val option: PickerOption) : Function0<Unit> {
    override operator fun invoke() {
        // Hands over the whole option, so the caller gets its label and description as well as its
        // id.
        onOptionSelected(option)
    }
}

// Click handler of an option row: reports the chosen option's id.
internal class OptionPickerPaneIdSelectAction(private val onOptionSelected: (String) -> Unit, private val option: PickerOption) : Function0<Unit> {
    override operator fun invoke() {
        val id = option.id
        onOptionSelected(id)
    }
}
