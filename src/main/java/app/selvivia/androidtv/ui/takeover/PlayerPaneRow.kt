package app.selvivia.androidtv.ui.takeover

/** What a row in the player pane's flat list represents. */
internal sealed interface PlayerPaneRow {
    /** Key identifying the row. */
    val key: String?

    class Select(
        override val key: String,
        val label: String,
        val selected: Boolean,
        val onSelect: () -> Unit,
    ) : PlayerPaneRow

    /**
     * The key may be null and the range is optional. valueLabelWidth reserves space for the value
     * label.
     */
    class Slider(
        override val key: String?,
        val title: String,
        val value: Int,
        val range: IntRange?,
        val step: Int,
        val valueLabel: (Int) -> String,
        val valueLabelWidth: Int,
        /** Fires on every adjust. */
        val onChange: (Int) -> Unit,
        /** True for a slider nested under an expanded toggle. */
        val nested: Boolean = false,
    ) : PlayerPaneRow

    /**
     * Toggle keys may be null, like Slider keys. onToggle receives a Boolean state.
     */
    class Toggle(
        override val key: String?,
        val label: String,
        /** Optional second line describing what the toggle does. */
        val description: String?,
        val checked: Boolean,
        val onToggle: (Boolean) -> Unit,
    ) : PlayerPaneRow
}
