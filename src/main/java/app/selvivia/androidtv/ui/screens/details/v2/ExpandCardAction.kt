package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import kotlinx.coroutines.CoroutineScope

// Expands the card, reading the focus requester from its state at the moment of the call.
internal fun expandCardAction(
    focusRequesterState: MutableState<FocusRequester>,
    preview: MetaPreview,
    expandFlag: Boolean,
    model: DetailsViewModel,
    imdbId: String,
    type: String,
    scope: CoroutineScope,
    selectedCardState: MutableState<String?>,
    expandedCardState: MutableState<String?>,
    animatable: Animatable<Float, AnimationVector1D>,
): () -> Unit = {
    expandCard(
        preview,
        expandFlag,
        model,
        imdbId,
        type,
        scope,
        selectedCardState,
        expandedCardState,
        animatable,
        focusRequesterState.value,
    )
}
