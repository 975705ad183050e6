package app.selvivia.androidtv.ui

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.stubs.StandIns
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Start-up registration: a backend that refuses the device, then a retry against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {
    private val standIns = StandIns().start()

    private fun appViewModel(): AppViewModel {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        // Robolectric's default network lacks the INTERNET capability the registration checks for.
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        val c = app.container
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AppViewModel(
                app, c.userSettingsRepository, c.catalogRepository, c.backendHttpClient, c.stremioAddonTransport,
                c.addonRepository, c.metaRepository, c.syncService, c.appUpdateManager, c.watchlistRepository,
                app.crashReporter, c.registrationFailureReporter,
            ) as T
        }
        return ViewModelProvider(store, factory)[AppViewModel::class.java]
    }

    private val store = ViewModelStore()

    /**
     * Stops the view model's polling before the stand-in shuts down. The container's background
     * jobs may still hold a request open, so a slow stand-in shutdown is not the test's concern.
     */
    @After fun clear() {
        store.clear()
        runCatching { standIns.close() }
    }

    private fun AppViewModel.awaitDevice(match: (DeviceState) -> Boolean): DeviceState =
        runBlocking { withTimeout(15_000) { _deviceState.first(match) } }

    @Test
    fun refusedRegistrationFailsAndRetryRegisters() {
        val refusing = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(503).setBody("maintenance")
            }
            start()
        }
        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, refusing.url("/").toString().trimEnd('/'))
        val vm = appViewModel()

        val failed = vm.awaitDevice { it !is DeviceState.Pending } as DeviceState.RegistrationFailed
        val error = failed.failure as RegistrationFailure.BackendError
        assertEquals(503, error.statusCode)
        assertEquals("maintenance", error.responseBody)
        assertFalse(error.parseFailure)

        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, standIns.backendUrl)
        vm.retryRegistration()
        assertEquals(DeviceState.Registered, vm.awaitDevice { it == DeviceState.Registered || it is DeviceState.RegistrationFailed })
        val token = runBlocking { vm.repository.deviceToken.first() }
        assertEquals(setOf(token), standIns.backend.devices.keys)
        refusing.shutdown()
    }
}
