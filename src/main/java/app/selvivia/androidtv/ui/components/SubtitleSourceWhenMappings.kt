package app.selvivia.androidtv.ui.components

// Branch numbers for a `when` over SubtitleSource, indexed by ordinal.
internal object SubtitleSourceWhenMappings {
    /**
     * The array size follows the enum's value count. Any ordinal left unassigned stays 0.
     * Assigning slot 3 requires at least four values, otherwise initialization throws.
     */
    val EnumSwitchMapping0 = IntArray(SubtitleSource.values().size).apply {
        this[0] = 1
        this[3] = 2
        this[1] = 3
        this[2] = 4
    }
}
