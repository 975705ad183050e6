/*
 * Renders one of two components with the stored modifier: kind 0 draws GlassRule, and any other
 * value draws SuggestedKeywordsHeading.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.selvivia.androidtv.ui.screens.search.SuggestedKeywordsHeading

internal class ModifierContent(
    private val modifier: Modifier,
    private val kind: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        when (kind) {
            0 -> GlassRule(modifier)
            else -> SuggestedKeywordsHeading(modifier)
        }
    }
}
