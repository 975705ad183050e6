/*
 * Forces a fresh load of the current hub by clearing lastLoadKey before calling load. If the hub
 * type or slug is unknown, it resets the UI state to one holding only the hub name.
 */
package app.selvivia.androidtv.ui.screens.hubdetail

internal class HubDetailReloadAction(private val viewModel: HubDetailViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.lastLoadKey = null
        val hubType = viewModel.currentHubType
        val slug = viewModel.currentSlug
        if (hubType != null && slug != null) {
            viewModel.load(hubType, slug, viewModel.currentHubName, viewModel.currentPresetOrder)
        } else {
            viewModel._uiState.value = HubDetailUiState(hubName = viewModel.currentHubName)
        }
    }
}
