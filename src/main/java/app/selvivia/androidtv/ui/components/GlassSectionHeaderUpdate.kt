/*
 * Keeps the title and modifier of one GlassSectionHeader call so invoke can run the call again
 * with a new composer, setting bit 1 of `$changed` and passing `$changed1` unchanged.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

class GlassSectionHeaderUpdate(
    private val title: String,
    private val modifier: Modifier,
    private val `$changed`: Int,
    private val `$changed1`: Int,
) : Function2<GapComposer?, Int, Unit> {
    override operator fun invoke(composer: GapComposer?, flags: Int) {
        app.selvivia.androidtv.ui.components.GlassSectionHeader(
            title,
            modifier,
            composer,
            Stack.updateChangedFlags(`$changed` or 1),
            `$changed1`,
         )
    }
}
