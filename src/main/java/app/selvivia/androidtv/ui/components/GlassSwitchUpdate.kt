/*
 * Keeps the checked and enabled values of one GlassSwitch call so invoke can run the call again
 * with a new composer, setting bit 1 of `$changed` first.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack

class GlassSwitchUpdate(
    private val `$changed`: Int,
    private val checked: Boolean,
    private val enabled: Boolean,
) : Function2<GapComposer?, Int, Unit> {
    override operator fun invoke(composer: GapComposer?, flags: Int) {
        app.selvivia.androidtv.ui.components.GlassSwitch(
            checked,
            enabled,
            composer,
            Stack.updateChangedFlags(`$changed` or 1),
         )
    }
}
