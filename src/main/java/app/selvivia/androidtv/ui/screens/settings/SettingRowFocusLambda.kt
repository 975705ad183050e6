/*
 * Supplies a settings row's focus properties, stopping D-pad moves in some directions by setting
 * them to FocusRequester.Cancel according to classId and the row's position. Classes 0 to 4 cancel
 * up on the first row and down on the last, plus fixed sideways directions. Any other classId
 * always cancels up and down, and cancels start only when isFirst is set and end only when isLast
 * is set.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

class SettingRowFocusLambda(
    private val classId: Int,
    private val isFirst: Boolean,
    private val isLast: Boolean,
) : (FocusProperties) -> Unit {
    override fun invoke(props: FocusProperties) {
        // Classes 1 and 2 apply identical rules, and so do classes 0 and 3.
        when (classId) {
            0 -> {
                if (isFirst) props.up = FocusRequester.Cancel
                if (isLast) props.down = FocusRequester.Cancel
                props.start = FocusRequester.Cancel
            }
            1 -> {
                if (isFirst) props.up = FocusRequester.Cancel
                if (isLast) props.down = FocusRequester.Cancel
                props.start = FocusRequester.Cancel
                props.end = FocusRequester.Cancel
            }
            2 -> {
                if (isFirst) props.up = FocusRequester.Cancel
                if (isLast) props.down = FocusRequester.Cancel
                props.start = FocusRequester.Cancel
                props.end = FocusRequester.Cancel
            }
            3 -> {
                if (isFirst) props.up = FocusRequester.Cancel
                if (isLast) props.down = FocusRequester.Cancel
                props.start = FocusRequester.Cancel
            }
            // Class 4 is the only one that leaves start open, cancelling only end sideways.
            4 -> {
                if (isFirst) props.up = FocusRequester.Cancel
                if (isLast) props.down = FocusRequester.Cancel
                props.end = FocusRequester.Cancel
            }
            else -> {
                props.up = FocusRequester.Cancel
                props.down = FocusRequester.Cancel
                if (isFirst) props.start = FocusRequester.Cancel
                if (isLast) props.end = FocusRequester.Cancel
            }
        }
    }
}
