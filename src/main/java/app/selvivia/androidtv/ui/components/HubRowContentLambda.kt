/*
 * Stores one hub row's sizes, items, title, callbacks, focus requesters, tile shape and focus
 * index as constructor fields. Calling the object from a composition draws the row by passing each
 * field unchanged to HubRowBody inside a ProvideTvPivotOffset call that gets pivotOffset.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp

import app.selvivia.androidtv.domain.model.HubTileShape

/**
 * Content of a hub row: invokes [HubRowBody] within a [ProvideTvPivotOffset] scope.
 */
internal class HubRowContentLambda(
    private val pivotOffset: Dp,
    private val itemWidth: Float,
    private val itemHeight: Float,
    private val itemSpacing: Float,
    private val listState: LazyListState,
    private val items: List<Any>,
    private val title: String,
    private val onItemClick: (Any) -> Unit,
    private val itemContent: (Any, Int) -> Unit,
    private val focusRequesters: List<FocusRequester>,
    private val focusRequester: FocusRequester?,
    private val targetFocusIndex: Int,
    private val tileShape: HubTileShape,
    private val lastFocusedIndex: MutableIntState,
) {
    /**
     * This must be called from composable code. All fields are read-only, so a different width,
     * item list or target index needs a new instance. lastFocusedIndex is a mutable state object
     * that stays shared with the caller who built this instance.
     */
    @Composable
    operator fun invoke() {
        // HubRowBody is the trailing content of this call, so it runs inside whatever scope
        // ProvideTvPivotOffset builds from pivotOffset.
        ProvideTvPivotOffset(pivotOffset = pivotOffset) {
            // Each argument is passed by name, matching one field; a null focusRequester is passed
            // on as is.
            HubRowBody(
                itemWidth = itemWidth,
                itemHeight = itemHeight,
                itemSpacing = itemSpacing,
                listState = listState,
                items = items,
                title = title,
                onItemClick = onItemClick,
                itemContent = itemContent,
                focusRequesters = focusRequesters,
                focusRequester = focusRequester,
                targetFocusIndex = targetFocusIndex,
                tileShape = tileShape,
                lastFocusedIndex = lastFocusedIndex,
            )
        }
    }
}
