/*
 * Supplies a BoardViewModel wired to the repositories held by the application's container, plus
 * the screen id and media-filter flag given at construction.
 */
package app.selvivia.androidtv.ui.screens.board

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.selvivia.androidtv.SelviViaApplication

/**
 * Factory building the [BoardViewModel] from the application's container repositories.
 */
internal class BoardScreenViewModelFactory(
    private val context: Context,
    private val customScreenId: Int?,
    private val showMediaFilterChips: Boolean,
) : ViewModelProvider.Factory {
    /**
     * modelClass is not checked: a BoardViewModel is built for any request, and the unchecked cast
     * fails only later if the caller asked for another type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val app = context.applicationContext as Application
        // Throws ClassCastException if the application is not a SelviViaApplication.
        val container = (app as SelviViaApplication).container
        // showMediaFilterChips is passed as ownsMediaFilter; customScreenId may be null and is
        // passed through unchanged.
        return BoardViewModel(
            application = app,
            catalogRepository = container.catalogRepository,
            metaRepository = container.metaRepository,
            userSettingsRepository = container.userSettingsRepository,
            savedCollectionRepository = container.savedCollectionRepository,
            reactionsRepository = container.reactionsRepository,
            customScreenId = customScreenId,
            ownsMediaFilter = showMediaFilterChips,
        ) as T
    }
}
