package app.selvivia.androidtv.ui

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

/**
 * The search screens' switch of search source: keeps the query as the route's pending query, then
 * sets the profile's search source; [kind] 0 selects "native", otherwise "addon".
 */
class SettingsSourceLambda(
    val model: SettingsViewModel,
    val searchQuery: MutableState<String?>,
    val kind: Int
) : (String) -> Unit {

    override fun invoke(query: String) {
        when (kind) {
            0 -> {
                // The query is stored before the settings update, so the screen swapped in finds it.
                searchQuery.value = query
                // Only kind 0 writes "native". Every other kind writes "addon".
                model.updateSettings { it.copy(searchSource = "native") }
            }
            else -> {
                searchQuery.value = query
                model.updateSettings { it.copy(searchSource = "addon") }
            }
        }
    }
}
