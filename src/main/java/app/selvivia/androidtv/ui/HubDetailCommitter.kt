/*
 * Two function objects save the home hub's focus keys through FocusStateViewModel and then pass
 * their own arguments unchanged to a navigation callback. Both save first, so the stored state is
 * in place before the callback runs.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey

class HubDetailCommitter(
    private val onOpenMetaDetail: (String, String, MetaPreview?) -> Unit,
    private val focusStateViewModel: FocusStateViewModel,
    private val homeFocusKeys: HubFocusKey,
) : (String, String, MetaPreview?) -> Unit{

    override operator fun invoke(
        type: String,
        id: String,
        meta: MetaPreview?,
    ) {
        focusStateViewModel.commitHubDetailState(
            homeFocusKeys.hubType,
            homeFocusKeys.slug,
            homeFocusKeys.presetOrder
        )
        onOpenMetaDetail(type, id, meta)
    }
}

class HubItemDetailCommitter(
    private val onOpenHubItem: (String, HubItem, List<String>) -> Unit,
    private val focusStateViewModel: FocusStateViewModel,
    private val homeFocusKeys: HubFocusKey,
) : (String, HubItem, List<String>) -> Unit{

    override operator fun invoke(
        hubType: String,
        hubItem: HubItem,
        presetOrder: List<String>,
    ) {
        // The saved hub type, slug and preset order come from the keys given at construction. The
        // hubType and presetOrder passed to invoke go only to onOpenHubItem.
        focusStateViewModel.commitHubDetailState(
            homeFocusKeys.hubType,
            homeFocusKeys.slug,
            homeFocusKeys.presetOrder
        )
        onOpenHubItem(hubType, hubItem, presetOrder)
    }
}
