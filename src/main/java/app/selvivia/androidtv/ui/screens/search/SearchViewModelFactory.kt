/*
 * Builds SearchViewModel instances for the lifecycle ViewModelProvider, handing each one the four
 * repositories this factory was constructed with.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl

class SearchViewModelFactory(
    private val addonRepository: AddonRepository,
    private val metaRepository: MetaRepository,
    private val catalogRepository: CatalogRepositoryImpl,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
) : ViewModelProvider.Factory {
    /**
     * Each call constructs a new SearchViewModel regardless of modelClass; the cast to T is
     * unchecked at runtime because of generic type erasure.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return SearchViewModel(addonRepository, metaRepository, catalogRepository, userSettingsRepository) as T
    }
}
