/*
 * Packs four unrelated board callbacks into one (Any) -> Any class. The three constructor slots
 * onOpenHubDetail, hubType and hubMeta are cast to a different type in each branch, so the values
 * passed in must match the class id. Branches 0 and 1 return Unit after opening a destination.
 * Branch 2 and the fallback return a Boolean telling Compose whether the key event was consumed.
 */
package app.selvivia.androidtv.ui.screens.board

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.components.isSelectKey
import app.selvivia.androidtv.ui.screens.library.LibraryBoardRow
import app.selvivia.androidtv.ui.screens.search.NativeSearchViewModel
import app.selvivia.androidtv.ui.screens.search.VoiceSearchController

/**
 * Shared board handler selected by [classId]:
 * 0 opens a hub item, 1 opens a collection after saving its focus state,
 * 2 moves the library row selection with D-pad up/down, anything else
 * toggles voice search (or opens the text search) on the select key.
 */
internal class BoardScreenHubHandler(
    private val onOpenHubDetail: Any?,
    private val hubType: Any?,
    private val hubMeta: Any?,
    private val classId: Int,
) : (Any) -> Any {
    /**
     * Collection variant: the callback goes into the onOpenHubDetail slot, the collection key into
     * hubType and the focus-state view model into hubMeta, with class id 1.
     */
    constructor(
        focusStateViewModel: FocusStateViewModel,
        collectionKey: String,
        onOpenCollection: (String, String, MetaPreview) -> Unit,
    ) : this(onOpenCollection, collectionKey, focusStateViewModel, 1)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any): Any =
        when (classId) {
            0 -> {
                // The callback receives the hub type, the item and the hub meta's preset order, in
                // that order; hubMeta must be a CatalogSourceMeta.Hub or the cast throws.
                val item = arg as HubItem
                (onOpenHubDetail as (Any?, Any?, Any?) -> Any?)(
                    hubType as String,
                    item,
                    (hubMeta as CatalogSourceMeta.Hub).presetOrder,
                )
                Unit
            }
            1 -> {
                val preview = arg as MetaPreview
                val type = preview.type
                val id = preview.id
                // A null or blank type or id skips both the focus save and the open call.
                if (!type.isNullOrBlank() && !id.isNullOrBlank()) {
                    val model = hubMeta as FocusStateViewModel
                    val key = hubType as String
                    // Persist the collection's live focus so it can be restored on return.
                    val flow = model._collectionLiveStates[key]
                    // With no live-state flow for this key, or a null value in it, nothing is
                    // saved but the open still goes ahead; for key abc the saved entry is
                    // collection_focus_state:abc.
                    if (flow != null) {
                        val value = flow.value
                        if (value != null) {
                            model.savedStateHandle["collection_focus_state:$key"] = value
                        }
                    }
                    (onOpenHubDetail as (Any?, Any?, Any?) -> Any?)(type, id, preview)
                }
                Unit
            }
            2 -> {
                val keyEvent = arg as ComposeKeyEvent
                val selectedRowId = hubMeta as MutableState<String?>
                val rows = onOpenHubDetail as List<LibraryBoardRow>
                val rowIndex = hubType as MutableIntState
                // Only key-down events move the selection; key-up and any other event type return
                // false.
                if (keyEvent.type == KeyEventType.KeyDown) {
                    val key = keyEvent.key
                    when {
                        // Up is consumed even at the first row, where the index stays at 0 and
                        // nothing changes.
                        key == Key.DirectionUp -> {
                            if (rowIndex.intValue > 0) {
                                rowIndex.intValue = rowIndex.intValue - 1
                                selectedRowId.value = rows.getOrNull(rowIndex.intValue)?.rowId
                            }
                            true
                        }
                        // Down matches only below the last index; with three rows and rowIndex 2
                        // it falls through to the else branch and returns false, leaving the event
                        // unconsumed.
                        key == Key.DirectionDown && rowIndex.intValue < rows.lastIndex -> {
                            rowIndex.intValue = rowIndex.intValue + 1
                            selectedRowId.value = rows.getOrNull(rowIndex.intValue)?.rowId
                            true
                        }
                        else -> false
                    }
                } else {
                    false
                }
            }
            else -> {
                val keyEvent = arg as ComposeKeyEvent
                val nativeKeyEvent = keyEvent.nativeKeyEvent
                val controller = onOpenHubDetail as VoiceSearchController
                if (!isSelectKey(keyEvent.key)) {
                    false
                } else {
                    when (keyEvent.type) {
                        KeyEventType.KeyDown -> {
                            // Only the first key-down acts; auto-repeat events while the key is
                            // held are consumed without toggling again.
                            if (nativeKeyEvent.repeatCount == 0) {
                                // When voice search is available, select toggles between cancel
                                // and start depending on whether it is listening; otherwise an
                                // empty query is sent to the search view model and the text search
                                // flag is set to true.
                                if (controller.available) {
                                    if (controller.isListeningProvider()) {
                                        controller.onCancel()
                                    } else {
                                        controller.onStart()
                                    }
                                } else {
                                    (hubType as NativeSearchViewModel).onQueryChanged("", false)
                                    (hubMeta as MutableState<Boolean>).value = true
                                }
                            }
                            true
                        }
                        // Consume the matching key-up so it doesn't trigger another action.
                        KeyEventType.KeyUp -> true
                        else -> false
                    }
                }
            }
        }
}
