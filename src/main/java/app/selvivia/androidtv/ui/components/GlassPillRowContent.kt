/*
 * Captures all the arguments of a pill row and passes them, in declared order, to GlassPillRow
 * when invoked, so the row can be handed on as a parameterless composable.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

internal class GlassPillRowContent(
    private val kind: Int,
    private val label: String,
    private val items: List<String>,
    private val selected: String,
    private val onSelect: (String) -> Unit,
    private val labelOf: (String) -> String,
    private val modifier: Modifier,
    private val firstItemAction: (() -> Unit)?,
    private val requester: FocusRequester?,
    private val hasInitialFocus: Boolean,
    private val colorA: Long,
    private val colorB: Long,
    private val wrapAround: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Arguments go by position, so reordering fields or parameters would silently swap
        // same-typed values such as colorA and colorB, or the two String-taking lambdas.
        GlassPillRow(
            label,
            items,
            selected,
            onSelect,
            labelOf,
            modifier,
            firstItemAction,
            requester,
            hasInitialFocus,
            colorA,
            colorB,
            wrapAround,
        )
    }
}
