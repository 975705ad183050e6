/*
 * Wraps one CastRow call as a stored composable lambda. It holds every argument as a field and
 * replays them each time the lambda runs, with an empty Modifier instead of a caller-supplied one.
 * Its visibility is internal, unlike the private modifier variant.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

/** Re-invokes CastRow with the plain Modifier on recomposition. */
internal class CastRowInvoker(
    private val cast: List<RDPerson>,
    private val crewHighlight: List<RDPerson>,
    private val title: String,
    private val hasInitialFocus: Boolean,
    private val firstItemFocusRequester: FocusRequester,
    private val onPersonClick: (Int) -> Unit,
    private val onPersonFocused: (Int) -> Unit,
    private val targetIndex: Int?,
    private val onNavigateLeft: (() -> Unit)?,
    private val targetItemFocusRequester: FocusRequester?,
    private val onExitDown: (() -> Unit)?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // cast and crewHighlight are passed positionally and the rest by name; passing the plain
        // Modifier companion means no outer modifier is applied to the row.
        CastRow(
            cast,
            crewHighlight,
            modifier = Modifier,
            title = title,
            hasInitialFocus = hasInitialFocus,
            firstItemFocusRequester = firstItemFocusRequester,
            onPersonClick = onPersonClick,
            onPersonFocused = onPersonFocused,
            targetIndex = targetIndex,
            onNavigateLeft = onNavigateLeft,
            targetItemFocusRequester = targetItemFocusRequester,
            onExitDown = onExitDown,
        )
    }
}
