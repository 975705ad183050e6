/*
 * Stores every argument of one GlassRowSurface_dNgdfXs call, including the padding and the
 * composable content, so the call can be run again as a (GapComposer?, Int) -> Unit function. Each
 * invoke passes the stored values back in their original order along with the composer it
 * receives.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class GlassRowSurfaceUpdate(
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val focusRequester: FocusRequester,
    private val selected: Boolean,
    private val enabled: Boolean,
    private val containerColor: Long,
    private val contentColor: Long,
    private val contentPadding: PaddingValuesImpl,
    private val content: ComposableLambdaImpl,
    private val `$changed`: Int,
    private val `$changed1`: Int,
) : Function2<GapComposer?, Int, Unit> {
    override operator fun invoke(composer: GapComposer?, flags: Int) {
        // The stored `$changed` gets bit 1 set and then goes through Stack.updateChangedFlags,
        // while `$changed1` is passed as stored.
        app.selvivia.androidtv.ui.components.GlassRowSurface_dNgdfXs(
            onClick,
            modifier,
            focusRequester,
            selected,
            enabled,
            containerColor,
            contentColor,
            contentPadding,
            content,
            composer,
            Stack.updateChangedFlags(`$changed` or 1),
            `$changed1`,
         )
    }
}
