/*
 * Renders one hub's board by wrapping BoardScreen and passing the profile, envelope, header flag
 * and layout target straight through. Item clicks go through a remembered handler that first
 * records the clicked id as focus under this hub's key in the shared FocusStateViewModel, then
 * forwards to the caller's onItemClick.
 */
package app.selvivia.androidtv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.board.BoardScreen
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey

private class HubBoardContent(
    private val hubId: String,
    private val hubTitle: String,
    private val items: List<CatalogItem>,
    private val profile: Profile,
    private val model: FocusStateViewModel,
    private val onItemClick: (String, String, String) -> Unit,
    private val envelope: BoardEnvelope,
    private val database: String,
    private val showHeader: Boolean,
    private val layoutTarget: LayoutSettingsTarget,
) {
    @Composable
    operator fun invoke() {
        // Built from the same id, title and items as the key saved in the click handler below.
        val focusKey = HubFocusKey(hubId, hubTitle, items)
        // Click handler bound to this hub's focus state, rebuilt only when its inputs change
        val onBoardItemClick = remember(model, hubId, hubTitle, items, onItemClick) {
            { type: String, id: String, title: String ->
                model.saveFocus(HubFocusKey(hubId, hubTitle, items), id)
                onItemClick(type, id, title)
            }
        }
        BoardScreen(
            profile = profile,
            onItemClick = onBoardItemClick,
            focusState = model,
            focusKey = focusKey,
            envelope = envelope,
            stateKeyHint = database,
            showHeader = showHeader,
            layoutSettingsTarget = layoutTarget,
        )
    }
}
