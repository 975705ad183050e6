/*
 * Wraps a step glyph's vector, label, selected and enabled values into a parameterless composable
 * that calls GlassStepGlyph with them.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

internal class GlassStepGlyphContent(
    private val vector: ImageVector,
    private val label: String,
    private val selected: Boolean,
    private val enabled: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        GlassStepGlyph(vector, label, selected, enabled)
    }
}
