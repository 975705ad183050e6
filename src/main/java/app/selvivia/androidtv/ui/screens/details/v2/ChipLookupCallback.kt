/*
 * Builds name-taking chip callbacks that look up the chip by name in the current enrichment data,
 * record it on the model as the chip to return to, then forward the resolved id and name. When the
 * enrichment, the list or a matching name is missing, nothing happens; with duplicate names the
 * first entry wins.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.ExpandedChipRef
import app.selvivia.androidtv.ui.screens.details.ExpandedChipRow

// onSelectKeyword callback: resolves the keyword id from data.keywords.
internal fun selectKeywordCallback(
    model: DetailsViewModel,
    onSelectKeyword: (Int, String) -> Unit,
    uiState: MutableState<DetailsUiState>,
): (String) -> Unit = { name ->
    val keywordId = uiState.value.enrichment?.data?.keywords
        ?.firstOrNull { it.name == name }
        ?.id
    if (keywordId != null) {
        // Recorded before the outer callback runs, so the return target is already set when that
        // callback acts.
        model.expandedReturnChip = ExpandedChipRef(ExpandedChipRow.KEYWORDS, name)
        onSelectKeyword(keywordId, name)
    }
}

// onSelectNetwork callback: resolves the studio from data.networkRefs.
internal fun selectNetworkCallback(
    model: DetailsViewModel,
    onSelectNetwork: (Int, String) -> Unit,
    uiState: MutableState<DetailsUiState>,
): (String) -> Unit = { name ->
    val ref = uiState.value.enrichment?.data?.networkRefs
        ?.firstOrNull { it.name == name }
    if (ref != null) {
        model.expandedReturnChip = ExpandedChipRef(ExpandedChipRow.STUDIOS, name)
        onSelectNetwork(ref.id, ref.name)
    }
}
