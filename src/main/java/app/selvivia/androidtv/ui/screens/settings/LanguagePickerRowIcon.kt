/*
 * Draws the radio-button icon in front of a language list item, re-running only when Compose's
 * change bits require it.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.GapComposer

import app.selvivia.androidtv.ui.components.QrCodeKt

// Leading radio button of a language list item.
class `LanguagePickerRowKt$$ExternalSyntheticLambda2`(
    val selected: Boolean,
) : Function3<BoxScope, GapComposer, Int, Unit> {
    override fun invoke(`$this$ListItem`: BoxScope, `$composer`: GapComposer, `$changed`: Int) {
        // For example, $changed = 16 gives (16 and 0x11) = 16, so the second argument is false.
        if (`$composer`.shouldExecute(`$changed` and 1, (`$changed` and 0x11) != 16)) {
            // selected is the only captured value; the other arguments are fixed.
            QrCodeKt.RadioButtonIcon(0, `$composer`, null, null, this.selected)
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
