/*
 * Reacts to focus on a content grid item. It acts only when it gets a MetaPreview with an Int
 * index and ignores any other pair of argument types. It marks row 3 as active, hands the preview
 * to setFocusedItem, reports the content section with the index and the preview id, and then
 * records currentFilterKey as committed.
 */
package app.selvivia.androidtv.ui.screens.discover

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.FocusStateViewModel

internal class DiscoverFocusHandler(
    private val viewModel: DiscoverViewModel,
    private val currentFilterKey: String,
    private val activeRowIndex: MutableIntState,
    private val customScreenId: Int?,
    private val focusStateViewModel: FocusStateViewModel,
    private val committedFilterKey: MutableState<String>,
) : (Any, Any) -> Unit {
    override fun invoke(preview: Any, catalogIndex: Any) {
        if (preview is MetaPreview && catalogIndex is Int) {
            // Row 3 is the content row in the same numbering DiscoverRowKeyHandler uses.
            activeRowIndex.intValue = 3
            viewModel.setFocusedItem(preview)
            updateDiscoverLiveStateGated(
                customScreenId = customScreenId,
                focusStateViewModel = focusStateViewModel,
                activeRowIndex = 3,
                focusSection = "content",
                focusedRowIndex = catalogIndex,
                focusedItemId = preview.id,
            )
            committedFilterKey.value = currentFilterKey
        }
    }
}
