package app.selvivia.androidtv.ui.components

import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.newProfile
import org.junit.After
import kotlinx.coroutines.flow.first
import app.selvivia.androidtv.runBlocking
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
        // A new profile: its account's first sync brings the Home screen (id 1).
        newProfile("Ana")

        val vm = LayoutSettingsViewModel(c.backendHttpClient, c.userSettingsRepository, c.catalogRepository)
        var changed = false
        vm.saveScreenLayout(1, "grid") { changed = true }
        var tries = 0
        while (vm.state.value !is LayoutSettingsViewModel.State.Saved && vm.state.value !is LayoutSettingsViewModel.State.Error && tries++ < 600) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(25)
        }

        assertEquals(LayoutSettingsViewModel.State.Saved, vm.state.value)
        assertTrue(changed)
        assertEquals("grid", c.catalogRepository.screens.first().single { it.id == 1 }.viewType)
    }
}
