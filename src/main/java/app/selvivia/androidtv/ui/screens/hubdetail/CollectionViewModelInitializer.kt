/*
 * Builds a CollectionViewModel from four dependencies of the AppContainer and ignores the
 * CreationExtras. As a (CreationExtras) -> CollectionViewModel function, it can serve as a view
 * model initializer.
 */
package app.selvivia.androidtv.ui.screens.hubdetail

import androidx.lifecycle.viewmodel.CreationExtras
import app.selvivia.androidtv.AppContainer
import app.selvivia.androidtv.ui.screens.collection.CollectionViewModel

internal class CollectionViewModelInitializer(private val container: AppContainer) : (CreationExtras) -> CollectionViewModel {
    override fun invoke(extras: CreationExtras) = CollectionViewModel(
            container.backendHttpClient,
            container.userSettingsRepository,
            container.savedCollectionRepository,
            container.metaRepository,
        )
}
