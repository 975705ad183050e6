package app.selvivia.androidtv.ui.components

/**
 * Sealed, so a `when` over rows is exhaustive across Toggle, Stepper and Pick.
 */
sealed interface QuickSettingRow {
    val key: String
    val label: String
    val description: String?

    /** Two-state setting with its [checked] state and an [onToggle] callback. */
    class Toggle(
        override val key: String,
        override val label: String,
        override val description: String?,
        val checked: Boolean,
        val onToggle: (Boolean) -> Unit,
    ) : QuickSettingRow

    /**
     * Integer setting within [range]. [valueLabel] renders the current
     * value into a string for display.
     */
    class Stepper(
        override val key: String,
        override val label: String,
        override val description: String,
        val value: Int,
        val range: IntRange,
        val valueLabel: (Int) -> String,
        val onChange: (Int) -> Unit,
    ) : QuickSettingRow

    /** One-of-many choice among [options]; [selectedId] marks the current one. */
    class Pick(
        override val key: String,
        override val label: String,
        val selectedId: String,
        val options: List<app.selvivia.androidtv.ui.screens.settings.PickerOption>,
        val onSelect: (String) -> Unit,
    ) : QuickSettingRow {
        /**
         * Pick never has a description, which is why the interface property is nullable.
         */
        override val description: String?
            get() = null
    }
}
