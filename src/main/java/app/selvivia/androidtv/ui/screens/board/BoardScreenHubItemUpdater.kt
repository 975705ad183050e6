/*
 * Records focus changes in a hubs row through updateBoardLiveStateGated, using the row's own state
 * key as the source and the item's slug as the focused id.
 */
package app.selvivia.androidtv.ui.screens.board

import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey

/**
 * Live-state writer for a hubs item focus change: records the row key, focus index and the
 * focused item's slug.
 */
internal class BoardScreenHubItemUpdater(
    private val index: Int,
    private val row: BoardRow.Hub,
    private val hubFocusKey: HubFocusKey?,
    private val focusStateViewModel: FocusStateViewModel?,
    private val customScreenId: Int?,
    private val envelope: BoardEnvelope?,
) : (HubItem, Int) -> Unit {
    /**
     * The last two arguments are positional after named ones, so by Kotlin's rules they fill the
     * seventh and eighth parameters in order.
     */
    override fun invoke(
        item: HubItem,
        intValue: Int,
    ) = updateBoardLiveStateGated(
        hubFocusKey = hubFocusKey,
        focusStateViewModel = focusStateViewModel,
        customScreenId = customScreenId,
        envelope = envelope,
        rowIndex = index,
        sourceKey = row.state.rowKey,
        intValue,
        item.slug,
    )
}
