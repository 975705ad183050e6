/*
 * Keeps the arguments of one ProvideTvPivotOffset call for replay on recomposition; invoke reads
 * the composer from its first argument and ignores the second.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.runtime.internal.ComposableLambdaImpl

// Recompose block of ProvideTvPivotOffset: calls it again with the captured arguments.
class TvScrollSpecRestartLambda(
    @JvmField val pivotOffsetX: Float,
    @JvmField val pivotOffsetY: Float,
    @JvmField val content: ComposableLambdaImpl,
    @JvmField val changed: Int,
    @JvmField val defaults: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as GapComposer
        // Bit 0 forces the replayed call to run its body.
        val updateChangedFlags = Stack.updateChangedFlags(changed or 1)
        ProvideTvPivotOffset_AjpBEmI(pivotOffsetX, pivotOffsetY, content, composer, updateChangedFlags, defaults)
    }
}
