/*
 * Builds a HubDetailViewModel from AppContainer dependencies and ignores the CreationExtras. The
 * container's catalogRepository is passed as stremioRepository.
 */
package app.selvivia.androidtv.ui.screens.hubdetail

import androidx.lifecycle.viewmodel.CreationExtras
import app.selvivia.androidtv.AppContainer

internal class HubDetailViewModelInitializer(private val container: AppContainer) : (CreationExtras) -> HubDetailViewModel {
    override fun invoke(extras: CreationExtras) = HubDetailViewModel(
        genreScreenRepository = container.genreScreenRepository,
        stremioRepository = container.catalogRepository,
        metaRepository = container.metaRepository,
        userSettingsRepository = container.userSettingsRepository,
    )
}
