/*
 * Creates a DetailsViewModel inside a CreationExtras-based view model initializer. It combines the
 * meta and addon repositories given to the constructor with the backend HTTP client and the user
 * settings, scoped credits and reactions repositories read from the application's container. Every
 * kind yields a view model built from the same six dependencies in the same order.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.lifecycle.viewmodel.CreationExtras
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.ReactionsRepository
import app.selvivia.androidtv.data.ScopedCreditsRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.network.BackendHttpClient

// Builds a DetailsViewModel from the application's dependency container.
class DetailsViewModelFactory(
    private val metaRepository: MetaRepository,
    private val application: SelviViaApplication,
    private val addonRepository: AddonRepository,
    private val kind: Int,
) : (CreationExtras) -> DetailsViewModel {
    override fun invoke(initializer: CreationExtras): DetailsViewModel {
        when (kind) {
            0 -> {
                // The container members are read each time invoke runs, not when the factory is
                // built, so each view model gets what the container holds at that moment.
                val backendHttpClient: BackendHttpClient = application.container.backendHttpClient
                val userSettingsRepository: UserSettingsRepositoryImpl = application.container.userSettingsRepository
                val scopedCreditsRepository: ScopedCreditsRepository = application.container.scopedCreditsRepository
                val reactionsRepository: ReactionsRepository = application.container.reactionsRepository
                // Argument order must match the DetailsViewModel constructor: meta repository,
                // backend client, user settings, scoped credits, addons, reactions.
                return DetailsViewModel(
                    metaRepository,
                    backendHttpClient,
                    userSettingsRepository,
                    scopedCreditsRepository,
                    addonRepository,
                    reactionsRepository,
                )
            }
            else -> {
                // Resolves the same four container members and builds the view model exactly as
                // kind 0 does.
                val backendHttpClient: BackendHttpClient = application.container.backendHttpClient
                val userSettingsRepository: UserSettingsRepositoryImpl = application.container.userSettingsRepository
                val scopedCreditsRepository: ScopedCreditsRepository = application.container.scopedCreditsRepository
                val reactionsRepository: ReactionsRepository = application.container.reactionsRepository
                return DetailsViewModel(
                    metaRepository,
                    backendHttpClient,
                    userSettingsRepository,
                    scopedCreditsRepository,
                    addonRepository,
                    reactionsRepository,
                )
            }
        }
    }
}
