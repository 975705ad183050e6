/*
 * Wraps a call to collapseCard as a no-argument function object, so the collapse can be passed
 * wherever a plain () -> Unit callback is expected.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * isExpanded, releasing and railAtTop are fixed when the object is built, so a new instance is
 * needed when they change; the MutableState fields and expandAnim are shared handles, so
 * collapseCard works on their current values at call time.
 */
class CollapseCardAction(
    val model: DetailsViewModel,
    val scope: CoroutineScope,
    val climbingRef: MutableState<Boolean>,
    val rowActive: MutableState<Boolean>,
    val isExpanded: Boolean,
    val releasing: Boolean,
    val railAtTop: Boolean,
    val playRequester: FocusRequester,
    val episodesRequester: FocusRequester,
    val expandedTab: MutableState<DetailsTab?>,
    val expandAnim: Animatable<Float, AnimationVector1D>,
) : () -> Unit {
    override fun invoke() {
        collapseCard(
            model,
            scope,
            climbingRef,
            rowActive,
            isExpanded,
            releasing,
            railAtTop,
            playRequester,
            episodesRequester,
            expandedTab,
            expandAnim,
        )
    }
}
