/*
 * Captures every argument of a PersonHeroContentBlock call and replays the call each time it is
 * invoked with a composer. This lets the block be recomposed by itself as a Function2 of composer
 * and int.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import app.selvivia.androidtv.domain.stremio.PersonDetails

/**
 * The fields follow the argument order of the call below. Reordering either side would silently
 * swap values whose types match, such as the two Dp offsets or the two focus requesters.
 */
internal class PersonHeroContentBlockLambda(
    private val details: PersonDetails,
    private val modifier: Modifier,
    private val offsetX: Dp,
    private val offsetY: Dp,
    private val onAction: () -> Unit,
    private val firstFocusRequester: FocusRequester,
    private val secondFocusRequester: FocusRequester,
    private val onSelect: (Any?) -> Unit,
    private val onSecondaryAction: () -> Unit
) : Function2<GapComposer, Int, Unit> {

    /**
     * p1 is ignored, and the forwarded flags always come from the constant 819686401, whatever the
     * caller passes.
     */
    override fun invoke(composer: GapComposer, p1: Int): Unit {
        PersonHeroContentBlock(
            details,
            modifier,
            offsetX,
            offsetY,
            onAction,
            firstFocusRequester,
            secondFocusRequester,
            onSelect,
            onSecondaryAction,
            composer,
            Stack.updateChangedFlags(819686401)
        )
    }
}
