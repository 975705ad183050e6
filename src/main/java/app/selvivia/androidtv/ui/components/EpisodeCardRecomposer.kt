/*
 * Holds every argument of one EpisodeCard call, so the card can be drawn again later by invoking
 * this object with a composer. invoke hands the stored fields straight to HubRowKt.EpisodeCard.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.stremio.Video

/** Recomposes an episode card with its captured arguments. */
class EpisodeCardRecomposer(
    val video: Video?,
    val isSelected: Boolean,
    val onClick: (() -> Unit)?,
    val modifier: Modifier?,
    val label: String?,
    val focusRequester: FocusRequester?,
    val secondFocusRequester: FocusRequester?,
    val onFocused: (() -> Unit)?,
    val onLongPress: (() -> Unit)?,
    val showDetails: Boolean,
    val subtitle: String?,
    changed: Int,
) : Function2<GapComposer, Int, Unit> {
    /**
     * The incoming changed value is not forwarded; the flag computed by updateChangedFlags takes
     * its place.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        // The card is always recomposed with the force flag set.
        val updateChangedFlags = Stack.updateChangedFlags(1)
        // Arguments follow the constructor's order, with composer and flags last, so a new card
        // parameter must be added to the fields and to this call in the same position.
        HubRowKt.EpisodeCard(
            video,
            isSelected,
            onClick,
            modifier,
            label,
            focusRequester,
            secondFocusRequester,
            onFocused,
            onLongPress,
            showDetails,
            subtitle,
            composer,
            updateChangedFlags
        )
    }
}
