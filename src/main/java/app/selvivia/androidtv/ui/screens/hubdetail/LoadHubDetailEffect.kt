/*
 * Captures the hub type, slug, name and preset order once, so every run passes those same values
 * to HubDetailViewModel.load.
 */
package app.selvivia.androidtv.ui.screens.hubdetail

/** Load hub rows (ViewModel handles same-key guard). */
internal class LoadHubDetailEffect(
    private val viewModel: HubDetailViewModel,
    private val hubType: String,
    private val slug: String,
    private val hubName: String,
    private val presetOrder: List<String>,
) {
    fun run() {
        viewModel.load(hubType, slug, hubName, presetOrder)
    }
}
