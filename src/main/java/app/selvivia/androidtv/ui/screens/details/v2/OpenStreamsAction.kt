package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.StreamsTarget
import okhttp3.Request

// onOpenStreams callback: hands the pending streams target to the model, then opens the STREAMS explore mode.
internal fun openStreamsAction(
    streamsTargetHolder: Request.Builder,
    columnFirstCardFocusRequester: FocusRequester,
    model: DetailsViewModel,
    item: LibraryItem,
    imdbId: String,
    type: String,
    profile: Profile?,
    selectedCardId: MutableState<String?>,
    focusedEntityId: MutableState<String?>,
    expandedTargetId: MutableState<String?>,
): () -> Unit = {
    model.openStreams(streamsTargetHolder.body as StreamsTarget)
    openExplore(
        item,
        model,
        imdbId,
        type,
        profile,
        selectedCardId,
        focusedEntityId,
        expandedTargetId,
        DetailsExploreMode.STREAMS,
        columnFirstCardFocusRequester,
    )
}
