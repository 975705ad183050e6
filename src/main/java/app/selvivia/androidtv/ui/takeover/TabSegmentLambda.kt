/*
 * Captures the arguments of one TabSegment call and draws that segment when invoked. The arguments
 * go through positionally in their declared order, and the incoming change flags are replaced by
 * updateChangedFlags(1).
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.focus.FocusRequester

class TabSegmentLambda(
    val text: String,
    val selected: Boolean,
    val focusRequester: FocusRequester,
    val isLast: Boolean,
    val isFirst: Boolean,
    val onClick: () -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        TabSegment(
            text,
            selected,
            focusRequester,
            isLast,
            isFirst,
            onClick,
            composer,
            updateChangedFlags(1),
        )
    }
}
