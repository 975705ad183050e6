/*
 * Creates the view models the screens request, wiring each one to repositories and services from
 * the single container held by the application. The factory reads the container once, when it is
 * made. create then picks a view model by testing the requested class against each known class in
 * turn. The composable at the end builds one factory per application and keeps it across
 * recompositions.
 */
package app.selvivia.androidtv.ui

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.ui.player.PlayerLibraryViewModel
import app.selvivia.androidtv.ui.screens.details.DetailsLibraryViewModel
import app.selvivia.androidtv.ui.screens.search.NativeSearchViewModel
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

class SelviViaContainerViewModelFactory(
  private val application: Application,
) : ViewModelProvider.Factory {
  /**
   * Throws ClassCastException when the Application is not a SelviViaApplication. The container is
   * read once, when the factory is made.
   */
  private val container = (application as SelviViaApplication).container

  /**
   * Branches are tried top to bottom, and the first whose class the request is assignable from
   * wins. A request for a supertype such as ViewModel itself therefore gets an AppViewModel. The
   * unchecked cast holds because each branch builds exactly the class it tested. Any other class
   * ends in an IllegalStateException from error.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T =
    when {
      // AppViewModel takes the widest set of dependencies. Its crash reporter comes from the
      // application rather than the container, through a second cast that throws the same way as
      // the container read.
      modelClass.isAssignableFrom(AppViewModel::class.java) ->
        AppViewModel(
          application = application,
          repository = container.userSettingsRepository,
          catalogRepository = container.catalogRepository,
          httpClient = container.backendHttpClient,
          stremioTransport = container.stremioAddonTransport,
          addonRepository = container.addonRepository,
          metaRepository = container.metaRepository,
          syncService = container.syncService,
          appUpdateManager = container.appUpdateManager,
          watchlistRepository = container.watchlistRepository,
          crashReporter = (application as SelviViaApplication).crashReporter,
          registrationFailureReporter = container.registrationFailureReporter,
        ) as T
      // The library, watchlist, player and details view models all receive the same container
      // instances of the library, settings and sync dependencies.
      modelClass.isAssignableFrom(LibraryViewModel::class.java) ->
        LibraryViewModel(
          application = application,
          metaRepository = container.metaRepository,
          cwEnrichmentRepository = container.cwEnrichmentRepository,
          userSettingsRepository = container.userSettingsRepository,
          libraryRepository = container.libraryRepository,
          watchlistRepository = container.watchlistRepository,
          syncService = container.syncService,
          savedCollectionRepository = container.savedCollectionRepository,
          reactionsRepository = container.reactionsRepository,
        ) as T
      modelClass.isAssignableFrom(WatchlistViewModel::class.java) ->
        WatchlistViewModel(
          application = application,
          userSettingsRepository = container.userSettingsRepository,
          libraryRepository = container.libraryRepository,
          watchlistRepository = container.watchlistRepository,
          syncService = container.syncService,
          metaRepository = container.metaRepository,
        ) as T
      modelClass.isAssignableFrom(SettingsViewModel::class.java) ->
        SettingsViewModel(
          application = application,
          repository = container.userSettingsRepository,
          httpClient = container.backendHttpClient,
          catalogRepository = container.catalogRepository,
          syncService = container.syncService,
          libraryRepository = container.libraryRepository,
        ) as T
      // The search view model is the only one here built without the application.
      modelClass.isAssignableFrom(NativeSearchViewModel::class.java) ->
        NativeSearchViewModel(
          nativeSearchSource = container.nativeSearchSource,
          catalogRepository = container.catalogRepository,
          userSettingsRepository = container.userSettingsRepository,
          metaRepository = container.metaRepository,
        ) as T
      modelClass.isAssignableFrom(PlayerLibraryViewModel::class.java) ->
        PlayerLibraryViewModel(
          application = application,
          userSettingsRepository = container.userSettingsRepository,
          libraryRepository = container.libraryRepository,
          syncService = container.syncService,
        ) as T
      modelClass.isAssignableFrom(DetailsLibraryViewModel::class.java) ->
        DetailsLibraryViewModel(
          application = application,
          userSettingsRepository = container.userSettingsRepository,
          libraryRepository = container.libraryRepository,
          watchlistRepository = container.watchlistRepository,
          syncService = container.syncService,
        ) as T
      else -> error("Unknown ViewModel class: ${modelClass.name}")
    }
}

/**
 * The factory is tied to the application, not to the activity, so every screen gets the view
 * models built on the one container.
 */
@Composable
fun rememberSelviViaContainerViewModelFactory(): SelviViaContainerViewModelFactory {
  // Keying on the application context rather than the current context keeps the key the same for
  // every screen that calls this.
  val application = LocalContext.current.applicationContext as Application
  // remember keeps one factory for the composition and builds a new one only when the application
  // object changes.
  return remember(application) { SelviViaContainerViewModelFactory(application) }
}
