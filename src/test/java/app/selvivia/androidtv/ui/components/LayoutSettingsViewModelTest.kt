package app.selvivia.androidtv.ui.components

import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.data.catalogDefinitionDataStore
import app.selvivia.androidtv.data.saveCatalog
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.network.DeviceRegisterRequest
import app.selvivia.androidtv.network.RegisterDeviceOutcome
import app.selvivia.androidtv.stubs.BackendStandIn
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.stubs.obj
import org.junit.After
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The layout drawer's save: the backend takes the screen's new layout, then the stored screen does. */
@RunWith(RobolectricTestRunner::class)
class LayoutSettingsViewModelTest {
    @get:Rule val standIns = StandIns()
    private val app get() = ApplicationProvider.getApplicationContext<SelviViaApplication>()

    // The settings store outlives the test, so the device token is not left for later tests.
    @After fun forgetToken() = runBlocking { app.container.userSettingsRepository.clearDeviceToken() }

    @Test
    fun screenLayoutIsSavedOnTheBackendThenStored() = runBlocking {
        val c = app.container
        val token = (c.backendHttpClient.registerDevice(DeviceRegisterRequest(platform = "androidtv", appVersion = "0.9.6-beta"))
            as RegisterDeviceOutcome.Success).token
        c.userSettingsRepository.setDeviceToken(token)
        c.userSettingsRepository.upsertProfile(Profile(id = "layout", name = "Ana", profileKey = "layoutkey"))
        c.userSettingsRepository.setActiveProfileId("layout")
        // The profile's account on the backend, with its Home screen (id 1).
        standIns.backend.accounts["layoutkey"] = BackendStandIn.Account(obj("id" to "1", "name" to "Ana")).apply {
            screens += obj("id" to 1, "name" to "Home", "viewType" to "poster_rows")
        }
        app.catalogDefinitionDataStore.edit {
            c.catalogRepository.saveCatalog(it, "layout", emptyList(), listOf(SidebarScreen(1, "Home", viewType = "poster_rows")), emptyList())
        }

        val vm = LayoutSettingsViewModel(c.backendHttpClient, c.userSettingsRepository, c.catalogRepository)
        var changed = false
        vm.saveScreenLayout(1, "grid") { changed = true }
        var tries = 0
        while (vm.state.value !is LayoutSettingsViewModel.State.Saved && vm.state.value !is LayoutSettingsViewModel.State.Error && tries++ < 200) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(25)
        }

        assertEquals(LayoutSettingsViewModel.State.Saved, vm.state.value)
        assertTrue(changed)
        assertEquals("grid", c.catalogRepository.screens.first().single { it.id == 1 }.viewType)
    }
}
