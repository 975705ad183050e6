package app.selvivia.androidtv.ui.components

// Calls the callback with the inverse of the captured state.
class GlassDrawerToggleAction(
    private val onCheckedChange: (Boolean) -> Unit,
    private val checked: Boolean,
) : () -> Unit {
    /**
     * The value is fixed at construction, so an instance kept after a change sends the same result
     * again.
     */
    override fun invoke() = onCheckedChange(!checked)
}
