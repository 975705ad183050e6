/*
 * Calls onChange with true for classId 0 or 1 and with false for any other value.
 */
package app.selvivia.androidtv.ui.takeover

internal class PlayerSettingsToggleAction(
    private val classId: Int,
    private val onChange: (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> onChange(true)
            1 -> onChange(true)
            else -> onChange(false)
        }
    }
}
