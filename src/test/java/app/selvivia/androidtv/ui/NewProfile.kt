package app.selvivia.androidtv.ui

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.profilewizard.ProfileDraft
import app.selvivia.androidtv.utils.generateShortId
import kotlinx.coroutines.flow.first
import app.selvivia.androidtv.runBlocking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A profile made as the wizard makes it, for tests that start from one: an AppViewModel registers
 * the device with the backend stand-in, its createProfile makes the profile (account, default
 * add-ons, [pin]) under [key], and the profile is made active. The view model is cleared after.
 * The settings store outlives a test's Application: a profile an earlier test left under [key] goes first,
 * and so does an earlier test's unsent settings edit (the dirty mark), which a new device does not have.
 */
fun newProfile(name: String, pin: String? = null, key: String = generateShortId(), active: Boolean = true): Profile =
    withRegisteredAppViewModel(key) { app, model ->
        val draft = ProfileDraft(key, null, name, null, null, pin, null, null, null, null)
        model.createProfile(draft).getOrThrow().also {
            if (active) app.container.userSettingsRepository.setActiveProfileId(it.id)
        }
    }

/**
 * Another device's profile added by its [key] as the picker's import adds it: fetched from the
 * backend stand-in, stored (its sync brings its library), and made active.
 */
fun importedProfile(key: String): Profile = withRegisteredAppViewModel(key) { app, model ->
    model.fetchProfileForImport(key).getOrThrow().also {
        model.commitImportedProfile(it)
        app.container.userSettingsRepository.setActiveProfileId(it.id)
    }
}

/** Robolectric's default network lacks the INTERNET capability the device registration checks for: [app]'s gets it. */
fun grantInternet(app: Application) {
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    })
}

/**
 * The app starts as on a new device: with network, the splash shown, and no profile or device token stored
 * (the settings store outlives a test's Application).
 */
fun startAsNewDevice(app: SelviViaApplication) {
    grantInternet(app)
    SelviViaApplication.shouldShowSplash = true
    val repository = app.container.userSettingsRepository
    runBlocking {
        repository.profiles.first().forEach { repository.deleteProfile(it.id); dropLibrary(app, it.id) }
        repository.clearDeviceToken()
    }
}

/**
 * Runs [block] with an AppViewModel once it has registered the device with the backend stand-in,
 * after a profile an earlier test left under [key] and its dirty mark are gone; the view model is
 * cleared after.
 */
private fun <T> withRegisteredAppViewModel(key: String, block: suspend (SelviViaApplication, AppViewModel) -> T): T = runBlocking {
    val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
    grantInternet(app)
    app.container.userSettingsRepository.deleteProfile(key)
    dropLibrary(app, key)
    app.container.userSettingsRepository.setSettingsDirty(false)
    val store = ViewModelStore()
    try {
        val model = ViewModelProvider(store, SelviViaContainerViewModelFactory(app))[AppViewModel::class.java]
        // On real time: a timeout on the main looper, which runBlocking turns without moving its clock, never ends.
        withContext(Dispatchers.Default) { withTimeout(15_000) { model._deviceState.first { it == DeviceState.Registered } } }
        block(app, model)
    } finally {
        store.clear()
    }
}

/** The library an earlier test left under [profileId] (a player's exit save lands as it closes), so an import brings the backend's. */
private suspend fun dropLibrary(app: SelviViaApplication, profileId: String) = app.container.libraryRepository.run {
    removeItemsLocally(profileId, getAllItemsForProfile(profileId).map { it.imdbId }.toSet())
    removeDirtyItems(profileId, getDirtyItems(profileId))
}
