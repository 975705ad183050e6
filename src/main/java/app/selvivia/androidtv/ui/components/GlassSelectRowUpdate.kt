/*
 * Stores every argument of one GlassSelectRow_ElI5_7k call, including its options set, so the call
 * can be run again as a (GapComposer?, Int) -> Unit function. Each invoke passes the values back
 * in their stored order with the current composer.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class GlassSelectRowUpdate(
    private val title: String,
    private val selected: Boolean,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val focusRequester: FocusRequester,
    private val options: Set<*>,
    private val containerColor: Long,
    private val contentColor: Long,
    private val description: String?,
    private val enabled: Boolean,
    private val `$changed`: Int,
    private val `$changed1`: Int,
) : Function2<GapComposer?, Int, Unit> {
    override operator fun invoke(composer: GapComposer?, flags: Int) {
        // Bit 1 is ORed into `$changed` before Stack.updateChangedFlags, while `$changed1` goes
        // through as stored.
        app.selvivia.androidtv.ui.components.GlassSelectRow_ElI5_7k(
            title,
            selected,
            onClick,
            modifier,
            focusRequester,
            options,
            containerColor,
            contentColor,
            description,
            enabled,
            composer,
            Stack.updateChangedFlags(`$changed` or 1),
            `$changed1`,
         )
    }
}
