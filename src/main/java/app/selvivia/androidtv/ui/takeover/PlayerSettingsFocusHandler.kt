package app.selvivia.androidtv.ui.takeover

import androidx.compose.ui.focus.FocusState

// Ids 0 and 1 receive a focus state, the other ids receive the new pane column index.
internal class PlayerSettingsFocusHandler(
    private val book: PlayerSettingsFocusBook,
    private val classId: Int,
) : (Any) -> Unit {
    override fun invoke(fs: Any) {
        when (classId) {
            // Only gaining focus switches the column; a focus loss leaves it, so whichever side
            // gains focus decides.
            0 -> if ((fs as FocusState).hasFocus) book.column = PlayerSettingsColumn.RAIL
            1 -> if ((fs as FocusState).hasFocus) book.column = PlayerSettingsColumn.PANE
            else -> book.paneColumn = fs as Int
        }
    }
}
