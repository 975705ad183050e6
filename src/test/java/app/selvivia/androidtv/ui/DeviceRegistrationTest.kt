package app.selvivia.androidtv.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.network.checkProfileLastModified
import app.selvivia.androidtv.stubs.BackendStandIn
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.stubs.isoNow
import app.selvivia.androidtv.stubs.nowMs
import app.selvivia.androidtv.stubs.obj
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.File
import kotlinx.coroutines.flow.first
import app.selvivia.androidtv.runBlocking
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AppViewModel's own start-up jobs against the stand-in: registration, the device handshake, sync and the change poll. */
@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {
    private val standIns = StandIns().start()

    private fun appViewModel(): AppViewModel {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        grantInternet(app)
        val c = app.container
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AppViewModel(
                app, c.userSettingsRepository, c.catalogRepository, c.backendHttpClient, c.stremioAddonTransport,
                c.addonRepository, c.metaRepository, c.syncService, c.appUpdateManager, c.watchlistRepository,
                app.crashReporter, c.registrationFailureReporter,
            ) as T
        }
        // Through the test's store: a second call in the same test returns the same view model,
        // and clear() reaches every view model made here.
        return ViewModelProvider(store, factory)[AppViewModel::class.java]
    }

    /**
     * Declared after appViewModel but set when the instance is built, so it already exists by the
     * time any test calls appViewModel.
     */
    private val store = ViewModelStore()

    /**
     * Stops the view model's polling before the stand-in shuts down. The container's background
     * jobs may still hold a request open, so a slow stand-in shutdown is not the test's concern.
     */
    @After fun clear() {
        store.clear()
        runCatching { standIns.close() }
    }

    private val app get() = ApplicationProvider.getApplicationContext<SelviViaApplication>()

    /** Waits in real time (not on the coroutine clock) for [check]. */
    private fun eventually(check: () -> Boolean) {
        // The deadline is 15 s of wall-clock time with a check every 20 ms, so about 750 checks at
        // most; the assert fails only when the deadline has passed and check is still false.
        val end = System.currentTimeMillis() + 15_000
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** Moves the coroutine clock on by [millis] until [check]; again each second, in case the delay was scheduled after the last move. */
    private fun advanceUntil(millis: Long, check: () -> Boolean) {
        // Starting at 0 makes the first round move the clock at once. After that the clock moves
        // at most once per real second: a check that stays false for 2.5 s with millis 30_000
        // moves it three times, 90 s of coroutine time in all.
        var movedAt = 0L
        eventually {
            if (System.currentTimeMillis() - movedAt > 1_000) { CoroutineClock.advance(millis); movedAt = System.currentTimeMillis() }
            check()
        }
    }

    private fun serverItem(id: String) = obj("imdbId" to id, "type" to "movie", "name" to id, "inLibrary" to true, "updatedAt" to nowMs())

    /** A profile made by the app, "sync01" and active; [serverIds] added on the server by another device, [localId] edited here. */
    private fun seedProfile(localId: String, vararg serverIds: String): BackendStandIn.Account {
        // Outside runBlocking: nested in it, newProfile would park the main looper that the app's work may need.
        newProfile("Ana", key = "sync01")
        val account = standIns.backend.accounts.getValue("sync01")
        serverIds.forEach { account.addElsewhere(it) }
        // Stored only locally, so a sync has to push it to the server account.
        runBlocking { app.container.libraryRepository.upsertItem(LibraryItem(imdbId = localId, type = "movie", name = "Local", poster = null, inLibrary = true)) }
        return account
    }

    private fun localIds() = runBlocking { app.container.libraryRepository.getAllItemsForProfile("sync01").map { it.imdbId }.toSet() }

    /** Another device adds [id] on the server. */
    private fun BackendStandIn.Account.addElsewhere(id: String) = synchronized(standIns.backend) { library[id] = serverItem(id); touch() }

    /**
     * Switches to Dispatchers.Default so the 15-second timeout counts on a real thread, not on the
     * looper that runBlocking turns. first(match) takes the first matching state, and the current
     * one counts.
     */
    private fun AppViewModel.awaitDevice(match: (DeviceState) -> Boolean): DeviceState =
        runBlocking { withContext(Dispatchers.Default) { withTimeout(15_000) { _deviceState.first(match) } } }

    @Test
    fun refusedRegistrationFailsAndRetryRegisters() {
        val refusing = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                // Every request gets 503 with the body "maintenance", so registration can only
                // fail, and the failure should carry both values.
                override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(503).setBody("maintenance")
            }
            start()
        }
        // Set before the view model is made, so its first registration goes to the refusing
        // server; trimEnd drops the slash that url("/") ends with.
        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, refusing.url("/").toString().trimEnd('/'))
        // A new device: the settings store outlives a test's Application, and with an earlier test's token the app checks it instead.
        runBlocking { app.container.userSettingsRepository.clearDeviceToken() }
        val vm = appViewModel()

        // The cast fails the test if the first non-Pending state is of any other kind.
        val failed = vm.awaitDevice { it !is DeviceState.Pending } as DeviceState.RegistrationFailed
        val error = failed.failure as RegistrationFailure.BackendError
        assertEquals(503, error.statusCode)
        assertEquals("maintenance", error.responseBody)
        assertFalse(error.parseFailure)

        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, standIns.backendUrl)
        vm.retryRegistration()
        // A second failure also ends the wait, so the assert fails at once instead of waiting out
        // the timeout.
        assertEquals(DeviceState.Registered, vm.awaitDevice { it == DeviceState.Registered || it is DeviceState.RegistrationFailed })
        val token = runBlocking { vm.repository.deviceToken.first() }
        assertEquals(setOf(token), standIns.backend.devices.keys)
        refusing.shutdown()
    }

    @Test
    fun knownDeviceOnAnOlderVersionIsPatched() {
        standIns.backend.devices["old"] = BackendStandIn.Device(7, isoNow(), obj("platform" to "androidtv", "appVersion" to "0.9.5-beta"), isoNow())
        runBlocking { app.container.userSettingsRepository.setDeviceToken("old") }
        val vm = appViewModel()

        assertEquals(DeviceState.Registered, vm.awaitDevice { it != DeviceState.Pending })
        assertEquals(setOf("old"), standIns.backend.devices.keys)
        assertEquals(JsonPrimitive(vm.appVersion), standIns.backend.devices.getValue("old").info["appVersion"])
    }

    @Test
    fun tokenUnknownToTheBackendIsReplacedByANewRegistration() {
        runBlocking { app.container.userSettingsRepository.setDeviceToken("forgotten") }
        val vm = appViewModel()

        assertEquals(DeviceState.Registered, vm.awaitDevice { it != DeviceState.Pending })
        val token = runBlocking { vm.repository.deviceToken.first() }
        assertNotEquals("forgotten", token)
        assertEquals(setOf(token), standIns.backend.devices.keys)
    }

    @Test
    fun firstSyncAfterRegistrationPushesLocalEditsAndTakesTheServerLibrary() {
        // Local edit tt9900001 and server-only tt9900004: the first sync has to move each one the
        // other way.
        val account = seedProfile("tt9900001", "tt9900004")
        val vm = appViewModel()

        eventually { "tt9900004" in localIds() }
        assertTrue("tt9900001" in account.library)
        eventually { vm.lastServerTime != null }
    }

    @Test
    fun leavingThePlayerRunsADeltaSync() {
        val account = seedProfile("tt9900001")
        val vm = appViewModel()
        // Waits for the start-up sync to end, so that lastServerTime can only grow again through
        // the sync that leaving the player runs.
        eventually { vm.lastServerTime != null && vm.activeProfileSyncJob?.isActive == false }
        val first = vm.lastServerTime!!

        vm.isPlayerActive = true
        account.addElsewhere("tt9900003")
        Thread.sleep(5)
        // Dropping the flag should start the delta sync; the test waits for the server's item and
        // a later lastServerTime.
        vm.isPlayerActive = false

        eventually { "tt9900003" in localIds() }
        eventually { vm.lastServerTime!! > first }
    }

    /** Starts the view model on the coroutine clock and waits until its poll loop sleeps. */
    private fun startedAndSynced(): Pair<BackendStandIn.Account, AppViewModel> {
        // Installed before the view model starts, so the poll loop's delays run on the clock that
        // advanceUntil moves.
        CoroutineClock.install()
        val account = seedProfile("tt9900001")
        val vm = appViewModel()
        // The first poll runs at once (and may start a sync of its own); then the loop waits 30 s.
        eventually { vm.lastServerTime != null && vm.activeProfileSyncJob?.isActive == false }
        // After half a second the check is made again: a sync that the first poll started after
        // the previous check passed also has to end before the clock moves.
        Thread.sleep(500)
        eventually { vm.activeProfileSyncJob?.isActive == false }
        return account to vm
    }

    @Test
    fun changePollPicksUpAServerChangeAfterThirtySeconds() {
        val (account, _) = startedAndSynced()

        account.addElsewhere("tt9900005")
        // 300 ms of real time with the coroutine clock held still: the change must not arrive yet,
        // so only a poll can bring it in.
        Thread.sleep(300)
        assertFalse("tt9900005" in localIds())

        advanceUntil(30_000) { "tt9900005" in localIds() }
    }

    @Test
    fun settingChangedHereGoesUpWithTheNextPoll() {
        val (account, vm) = startedAndSynced()
        val token = runBlocking { app.container.userSettingsRepository.deviceToken.first()!! }
        fun serverStamp() = (runBlocking { app.container.backendHttpClient.checkProfileLastModified("sync01", token) } as ApiResult.Success).data.lastModified
        // Polls until one sees no server change, so that only the edit below can make the next poll act.
        advanceUntil(30_000) { vm.activeProfileSyncJob?.isActive == false && vm.lastModifiedHeader == serverStamp() }
        // Changed as the settings screen does: the value and the dirty mark in one edit.
        runBlocking { app.container.userSettingsRepository.updateProfileSettings("sync01", markDirty = true) { it.copy(skipIntroEnabled = false) } }

        advanceUntil(30_000) { synchronized(standIns.backend) { (account.profile["settings"] as? JsonObject)?.get("skipIntroEnabled") } == JsonPrimitive(false) }
    }

    @Test
    fun settingChangedHereBeforeASwitchGoesUpForItsOwnProfile() {
        // Made inactive and before startedAndSynced, which makes "sync01" the active profile.
        newProfile("Bo", key = "sync02", active = false)
        val (account, vm) = startedAndSynced()
        val settings = app.container.userSettingsRepository
        // Ana changes a setting, and the picker switches to Bo before the next poll.
        runBlocking { settings.updateProfileSettings("sync01", markDirty = true) { it.copy(skipIntroEnabled = false) } }
        vm.setActiveProfileId("sync02")
        // Waits until the store shows Bo as active before the clock moves, so the next poll runs
        // for Bo.
        eventually { runBlocking { settings.activeProfile.first()?.id } == "sync02" }

        // Bo's poll finds nothing of his own to send; Ana's change is on the backend for Ana.
        advanceUntil(30_000) { runBlocking { settings.settingsDirty.first() } == false }
        // Once the dirty mark is cleared, the value sits on Ana's account and not on Bo's.
        assertEquals(JsonPrimitive(false), synchronized(standIns.backend) { (account.profile["settings"] as? JsonObject)?.get("skipIntroEnabled") })
    }

    @Test
    fun pollRefreshesCachedSeriesMetaTheBackendUpdatedSince() {
        val meta = app.container.metaRepository
        val cachedAt = runBlocking {
            // Fetches and caches series tt9900101, then reads back the time it was cached, in
            // milliseconds.
            meta.getMeta("series", "tt9900101")
            app.container.userSettingsRepository.setLastMetaCacheCheckTime(0)
            meta.findStaleSeriesEntry("tt9900101", null)!!.second
        }
        standIns.backend.seriesCachedAt["tt9900101"] = cachedAt / 1000 + 3600
        // Made only for its start-up work; the test watches the meta cache, not the view model.
        appViewModel()

        // The refresh replaces the cached entry: it may be missing for a moment.
        eventually { runBlocking { meta.findStaleSeriesEntry("tt9900101", null)?.second ?: 0 } > cachedAt }
    }

    @Test
    fun crashStoredBeforeStartIsSentOnceTheDeviceIsRegistered() {
        // Stores a crash before any view model exists; the report is expected in
        // filesDir/crash_reports until it is sent.
        app.crashReporter.handleCrash(Thread.currentThread(), IllegalStateException("boom at start"), null)
        appViewModel()

        eventually { synchronized(standIns.backend) { standIns.backend.diagnostics.any { "boom at start" in it.toString() } } }
        assertEquals(JsonPrimitive("crash"), standIns.backend.diagnostics.first { "boom at start" in it.toString() }["eventType"])
        // listFiles returns null if the folder is gone, and isNullOrEmpty treats that as sent too.
        eventually { File(app.filesDir, "crash_reports").listFiles().isNullOrEmpty() }
    }

    @Test
    fun blockedDeviceStopsAtTheBlockedStateWithTheBackendsReason() {
        standIns.backend.devices["held"] = BackendStandIn.Device(3, isoNow(), obj("platform" to "androidtv", "appVersion" to "0.9.6-beta"), isoNow())
            .apply { blockedReason = "Blocked by the administrator" }
        runBlocking { app.container.userSettingsRepository.setDeviceToken("held") }
        val vm = appViewModel()

        assertEquals(DeviceState.Blocked("Blocked by the administrator", 403), vm.awaitDevice { it != DeviceState.Pending })
    }

    @Test
    fun unreachableBackendLeavesTheDeviceOfflineAndTheRetryThirtySecondsLaterRegistersIt() {
        CoroutineClock.install()
        standIns.backend.devices["known"] = BackendStandIn.Device(4, isoNow(), obj("platform" to "androidtv", "appVersion" to "0.9.6-beta"), isoNow())
        runBlocking { app.container.userSettingsRepository.setDeviceToken("known") }
        // Started and then shut down at once, so the URL points at a port with nothing listening
        // and every connection fails.
        val gone = MockWebServer().apply { start(); shutdown() }
        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, gone.url("/").toString().trimEnd('/'))
        val vm = appViewModel()
        assertEquals(DeviceState.Offline, vm.awaitDevice { it != DeviceState.Pending })
        // The retry job has to be running before the clock moves, or its 30-second delay would not
        // be queued yet.
        eventually { vm.retryJob?.isActive == true }

        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, standIns.backendUrl)
        // Moves the clock 30 s per real second until the state leaves Offline; the next line
        // requires that new state to be Registered.
        advanceUntil(30_000) { vm._deviceState.value != DeviceState.Offline }
        assertEquals(DeviceState.Registered, vm.awaitDevice { it != DeviceState.Offline })
    }

    @Test
    fun profileDeletedOnTheServerIsRemovedHereAtTheNextPoll() {
        startedAndSynced()
        synchronized(standIns.backend) { standIns.backend.accounts.remove("sync01") }

        advanceUntil(30_000) { runBlocking { app.container.userSettingsRepository.profiles.first().none { it.id == "sync01" } } }
    }
}
