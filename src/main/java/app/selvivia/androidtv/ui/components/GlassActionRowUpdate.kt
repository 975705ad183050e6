/*
 * Stores every argument of one GlassActionRow_lVBtn3o call so the call can be run again later as a
 * plain (GapComposer?, Int) -> Unit function. The constructor keeps the values, and each invoke
 * passes them back in the same order with the composer given at that moment.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector

class GlassActionRowUpdate(
    private val title: String,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val focusRequester: FocusRequester,
    private val subtitle: String?,
    private val enabled: Boolean,
    private val selected: Boolean,
    private val icon: ImageVector?,
    private val showArrow: Boolean,
    private val containerColor: Long,
    private val contentColor: Long,
    private val description: String?,
    private val `$changed`: Int,
    private val `$changed1`: Int,
) : Function2<GapComposer?, Int, Unit> {
    override operator fun invoke(composer: GapComposer?, flags: Int) {
        // Only the first change bit set is altered: bit 1 is ORed in before
        // Stack.updateChangedFlags is applied, while `$changed1` is passed through as stored.
        app.selvivia.androidtv.ui.components.GlassActionRow_lVBtn3o(
            title,
            onClick,
            modifier,
            focusRequester,
            subtitle,
            enabled,
            selected,
            icon,
            showArrow,
            containerColor,
            contentColor,
            description,
            composer,
            Stack.updateChangedFlags(`$changed` or 1),
            `$changed1`,
         )
    }
}
