/*
 * Holds every argument of one TextInputDialog call so the composer can replay that call on
 * recomposition; invoke reads the composer from its first argument and ignores the second.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack

// Recompose block of TextInputDialog: calls it again with the captured arguments.
class TextInputDialogRestartLambda(
    @JvmField val title: String,
    @JvmField val content: (Any?, Any?) -> Unit,
    @JvmField val initialValue: String,
    @JvmField val placeholder: String,
    @JvmField val keyboardType: Int,
    @JvmField val onSubmit: (String) -> Unit,
    @JvmField val onDismiss: () -> Unit,
    @JvmField val changed: Int,
    @JvmField val defaults: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as GapComposer
        // Bit 0 is set on the captured flags before they are adjusted, so the replayed call runs
        // its body instead of skipping.
        val updateChangedFlags = Stack.updateChangedFlags(changed or 1)
        TextInputDialog(
            title,
            content,
            initialValue,
            placeholder,
            keyboardType,
            onSubmit,
            onDismiss,
            composer,
            updateChangedFlags,
            defaults,
        )
    }
}
