/*
 * Wraps one CastRow call as a stored composable lambda that keeps the caller's modifier in
 * outerModifier. On each invocation it forwards that modifier along with every other stored
 * argument unchanged.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

/** Re-invokes CastRow with the caller's modifier on recomposition. */
private class CastRowModifierInvoker(
    private val cast: List<RDPerson>,
    private val crewHighlight: List<RDPerson>,
    private val outerModifier: Modifier,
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
        // The only difference from the plain invoker is that outerModifier reaches CastRow's
        // modifier parameter instead of the empty Modifier.
        CastRow(
            cast,
            crewHighlight,
            modifier = outerModifier,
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
