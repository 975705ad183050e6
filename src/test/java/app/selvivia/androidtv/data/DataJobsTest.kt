/*
 * Runs each data job under Robolectric through the app's container or a class built directly. The
 * HTTP calls are answered by a per-test MockWebServer or by a StandIns backend, and each test then
 * asserts on the recorded requests and on what was stored locally. Before each test, the mock
 * server's root URL is put in NetworkClients.BACKEND_URL_PROPERTY, and it is cleared afterwards.
 * The tests block through the project's own runBlocking, which keeps the main looper turning while
 * it waits. The container comes from the application, and its stores can carry state from one test
 * into the next.
 */
package app.selvivia.androidtv.data

import androidx.test.core.app.ApplicationProvider
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.CwBatchRequest
import app.selvivia.androidtv.network.CwBatchResponse
import app.selvivia.androidtv.network.CwBatchResponseItem
import app.selvivia.androidtv.network.DeviceRegisterRequest
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.network.RegisterDeviceOutcome
import app.selvivia.androidtv.network.RegistrationFailureDiagnosticRequest
import app.selvivia.androidtv.network.RegistrationFailureReporter
import app.selvivia.androidtv.network.toScreenSpec
import app.selvivia.androidtv.stubs.StandIns
import app.selvivia.androidtv.ui.newProfile
import app.selvivia.androidtv.domain.model.ScreenSpecResult
import app.selvivia.androidtv.utils.CrashReporter
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import app.selvivia.androidtv.runBlocking
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One test per data job, each through the app's own classes against a local MockWebServer. */
@RunWith(RobolectricTestRunner::class)
class DataJobsTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh server with an empty
     * reply queue.
     */
    private val server = MockWebServer()
    /**
     * A getter, so each use fetches the application of the test that is currently running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<SelviViaApplication>()

    @Before fun start() {
        server.start()
        // The property is set before the test body runs, so app code that reads it during the test
        // reaches this server.
        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, server.url("/").toString())
    }

    @After fun stop() {
        // Cleared before shutdown, so later code that reads the property does not reach a dead
        // server.
        System.clearProperty(NetworkClients.BACKEND_URL_PROPERTY)
        server.shutdown()
    }

    /**
     * upsertItem marks the local item dirty. A single sync then sends that item in its request and
     * merges the server's library, so afterwards no item is dirty and both the local and the
     * remote ids are stored.
     */
    @Test fun libraryEditIsPersistedPushedBySyncAndServerItemsMerged() = runBlocking {
        val container = app.container
        val settings = container.userSettingsRepository
        settings.upsertProfile(Profile(id = "p1", name = "Ana", profileKey = "key1"))
        settings.setActiveProfileId("p1")
        settings.setDeviceToken("tok")
        container.libraryRepository.upsertItem(LibraryItem(imdbId = "tt0000001", type = "movie", name = "Local", poster = null, inLibrary = true))
        assertEquals(setOf("tt0000001"), container.libraryRepository.getDirtyItems("p1"))

        // The sync's one request is answered by this reply, which holds the remote item and a
        // server time.
        server.enqueue(MockResponse().setBody("""{"library":[{"imdbId":"tt0000002","type":"series","name":"Remote","inLibrary":true}],"serverTime":1000}"""))
        val result = container.syncService.syncProfile("key1", "tok", null)

        assertTrue(result is SyncResult.Success)
        val sent = server.takeRequest()
        assertEquals("/sync/key1", sent.path)
        assertEquals("Bearer tok", sent.getHeader("Authorization"))
        assertTrue(sent.body.readUtf8().contains("\"imdbId\":\"tt0000001\""))
        assertEquals(emptySet<String>(), container.libraryRepository.getDirtyItems("p1"))
        assertEquals(setOf("tt0000001", "tt0000002"), container.libraryRepository.getAllItemsForProfile("p1").map { it.imdbId }.toSet())
    }

    /**
     * A 404 on a profile's sync is reported as ProfileDeleted carrying that profile's key.
     */
    @Test fun syncReportsAProfileDeletedOnTheServer() = runBlocking {
        val container = app.container
        container.userSettingsRepository.upsertProfile(Profile(id = "p2", name = "Bo", profileKey = "gone"))
        server.enqueue(MockResponse().setResponseCode(404).setBody("""{"detail":"Not found"}"""))
        assertEquals(SyncResult.ProfileDeleted("gone"), container.syncService.syncProfile("gone", "tok", null))
    }

    /**
     * The entry is written through one store and read through a fresh one, so it must come back
     * from disk. A lookup with a null region misses, so the region is part of the key. An entry
     * cached TTL_MS plus one millisecond ago counts as expired.
     */
    @Test fun metaCacheSurvivesOnDiskAndExpires() = runBlocking {
        MetaCacheStore(app).put("movie", "tt1", Meta(id = "tt1", name = "Film"), region = "de-DE")
        val fresh = MetaCacheStore(app)
        val entry = fresh.get("movie", "tt1", "de-DE")
        assertEquals("Film", entry?.meta?.name)
        assertFalse(fresh.isExpired(entry!!))
        assertNull(fresh.get("movie", "tt1", null))
        assertTrue(fresh.isExpired(entry.copy(cachedAt = System.currentTimeMillis() - MetaCacheStore.TTL_MS - 1)))
    }

    @Test fun cwEnrichmentBatchesUnknownTitlesOnceThenServesTheStore() = runBlocking {
        val batches = mutableListOf<CwBatchRequest>()
        val repo = CwEnrichmentRepository(
            store = CwEnrichmentStore(File(app.cacheDir, "cw_test")),
            scope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
            batchFetch = { request ->
                batches += request
                ApiResult.Success(CwBatchResponse(request.items.map { CwBatchResponseItem(it.id, Meta(id = it.id, name = "N-${it.id}")) }))
            },
            fullFallback = { _, _ -> null },
            previewFallback = { _, _ -> null },
            freshFullLookup = { _, _, _ -> null },
            seedPreview = { _, _, _, _ -> },
        )
        // tt1 is asked for twice (the last flag differs), yet the batch must hold it only once, in
        // first-seen order: tt1, then tt2.
        val needs = listOf(CwNeed("movie", "tt1", emptyList(), false), CwNeed("series", "tt2", listOf("tt2:1:1"), false), CwNeed("movie", "tt1", emptyList(), true))
        val first = repo.resolve(needs, "test", null)
        assertEquals(1, batches.size)
        assertEquals(listOf("tt1", "tt2"), batches[0].items.map { it.id })
        assertEquals("N-tt2", first["tt2"]?.name)

        // The second resolve makes no new batch call and still returns both ids, so the first
        // batch's results were kept in the store.
        val second = repo.resolve(needs, "test", null)
        assertEquals(1, batches.size)
        assertEquals(setOf("tt1", "tt2"), second.keys)
    }

    @Test fun crashReportIsWrittenThenFlushedToTheBackend() = runBlocking {
        val dir = File(app.filesDir, "crash_test")
        val reporter = CrashReporter(dir, 0L)
        // With a null previous handler, handleCrash only writes the report file.
        reporter.handleCrash(Thread.currentThread(), IllegalStateException("boom"), null)
        assertEquals(1, dir.listFiles()!!.size)

        // The first flush is refused with 503, so the file stays; the second gets 200 and the file
        // is deleted.
        server.enqueue(MockResponse().setResponseCode(503))
        server.enqueue(MockResponse().setResponseCode(200))
        val client = BackendHttpClient(NetworkClients.getBaseClientBuilder().build())
        reporter.sendPendingCrashes(client, "https://api.backend.example", "tok", "key1")
        assertEquals(1, dir.listFiles()!!.size)
        reporter.sendPendingCrashes(client, "https://api.backend.example", "tok", "key1")
        assertEquals(0, dir.listFiles()!!.size)

        // The first recorded request is the refused one; the second carries the accepted report.
        server.takeRequest()
        val sent = server.takeRequest()
        assertEquals("/diagnostics", sent.path)
        val body = sent.body.readUtf8()
        assertTrue(body.contains("\"eventType\":\"crash\"") && body.contains("boom"))
    }

    /**
     * A 500 makes submit return false and leaves one file in the queue directory. After a 200,
     * flushQueued sends that file and empties the directory. The first recorded request is the
     * failed submit.
     */
    @Test fun registrationFailureIsQueuedWhenUndeliveredAndFlushedLater() = runBlocking {
        val reporter = app.container.registrationFailureReporter
        val queue = File(app.filesDir, "registration_diagnostics")
        val request = RegistrationFailureDiagnosticRequest(correlationId = "c-1", timestamp = "2026-12-14T21:00:00Z", platform = "androidtv", appVersion = "1.0")

        server.enqueue(MockResponse().setResponseCode(500))
        assertFalse(reporter.submit(request))
        assertEquals(1, queue.listFiles()!!.size)

        server.enqueue(MockResponse().setResponseCode(200))
        reporter.flushQueued()
        assertEquals(0, queue.listFiles()!!.size)
        server.takeRequest()
        val flushed = server.takeRequest()
        assertEquals("/diagnostics/registration-failure", flushed.path)
        assertNotNull(flushed.body.readUtf8().takeIf { it.contains("\"correlationId\":\"c-1\"") })
    }

    @Test fun newerVersionOfThePlatformIsOfferedAndDownloaded() = runBlocking {
        val manager = app.container.appUpdateManager
        val apkUrl = server.url("/app/download/update.apk").toString()
        // The reply's top-level fields name version code 1, while its androidtv entry names the
        // current code plus one. A check for androidtv must read the platform entry, which gives
        // versionName 9.9 and this server's APK URL.
        server.enqueue(MockResponse().setBody("""{"latestVersionCode":1,"latestVersionName":"1","apkUrl":"","platforms":{"androidtv":{"latestVersionCode":${manager.currentVersionCode + 1},"latestVersionName":"9.9","apkUrl":"$apkUrl"}}}"""))
        val update = manager.checkForUpdate("androidtv")
        assertEquals("9.9", update?.versionName)

        server.enqueue(MockResponse().setBody("APK-BYTES"))
        // downloadApk returns a file holding the response body and leaves the manager's state at
        // Installing.
        assertEquals("APK-BYTES", manager.downloadApk(update!!.apkUrl)?.readText())
        assertEquals(DownloadState.Installing, manager.state.value)
    }

    /**
     * The first set gets 200 and returns true. The second gets 500 and returns false, and peek
     * still reports 1, so a refused reaction falls back to the last accepted one.
     */
    @Test fun reactionIsSentAndRolledBackWhenTheServerRefuses() = runBlocking {
        val repo = ReactionsRepository(
            BackendHttpClient(NetworkClients.getBaseClientBuilder().build()),
            kotlinx.coroutines.flow.MutableStateFlow("tok"),
            kotlinx.coroutines.flow.MutableStateFlow("key1"),
        )
        server.enqueue(MockResponse().setResponseCode(200))
        assertTrue(repo.set("movie", "tt1", 1))
        val sent = server.takeRequest()
        assertEquals("PUT /reactions/key1", "${sent.method} ${sent.path}")
        assertTrue(sent.body.readUtf8().contains("\"reaction\":1"))

        server.enqueue(MockResponse().setResponseCode(500))
        assertFalse(repo.set("movie", "tt1", 2))
        assertEquals(1, repo.peek("movie", "tt1"))
    }

    /**
     * Two getMeta calls make one request, so the second is served from cache; the cached preview
     * is filled from that same fetch.
     */
    @Test fun metaIsFetchedFromTheMetadataAddonOnceThenServedFromCache() = runBlocking {
        val container = app.container
        server.enqueue(MockResponse().setBody("""{"meta":{"id":"tt0000009","type":"movie","name":"Nine"}}"""))
        assertEquals("Nine", container.metaRepository.getMeta("movie", "tt0000009").getOrNull()?.meta?.name)
        assertEquals("Nine", container.metaRepository.getMeta("movie", "tt0000009").getOrNull()?.meta?.name)
        assertEquals(1, server.requestCount)
        assertEquals("/meta/movie/tt0000009.json", server.takeRequest().path)
        assertEquals("Nine", container.metaRepository.getCachedPreview("movie", "tt0000009")?.name)
    }

    @Test fun pushedLibraryItemCarriesItsWatchlist() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"imdbId":"tt0000003","type":"movie","name":"W"}"""))
        // The push is a PUT to the item's path under the profile key, and its body keeps the
        // watchlistId.
        app.container.syncService.pushLibraryItem("key1", "tok", LibraryItem(imdbId = "tt0000003", type = "movie", name = "W", poster = null, watchlistId = "wl1"))
        val sent = server.takeRequest()
        assertEquals("PUT /sync/key1/library/tt0000003", "${sent.method} ${sent.path}")
        assertTrue(sent.body.readUtf8().contains("\"watchlistId\":\"wl1\""))
    }

    /**
     * hideTitle takes the key of the active profile, key3 here; it posts the hide and also adds
     * the id to the local hidden set.
     */
    @Test fun hiddenTitleIsStoredAndSentToTheServer() = runBlocking {
        val container = app.container
        container.userSettingsRepository.upsertProfile(Profile(id = "p3", name = "Cy", profileKey = "key3"))
        container.userSettingsRepository.setActiveProfileId("p3")
        container.userSettingsRepository.setDeviceToken("tok")
        server.enqueue(MockResponse().setResponseCode(200))
        container.syncService.hideTitle("tt0000005")
        assertEquals("POST /sync/key3/hidden/tt0000005", server.takeRequest().let { "${it.method} ${it.path}" })
        assertTrue("tt0000005" in container.userSettingsRepository.hiddenIds.first())
    }

    @Test fun hubItemScreenComesFromTheBackendStandInAndIsCached() = runBlocking {
        StandIns().start().use {
            val repo = app.container.genreScreenRepository
            val hub = repo.getHubScreen("genres").getOrThrow().toScreenSpec()
            // The slug is the second colon-separated part of the first hub row's sourceId:
            // "genre:action:x" would give "action".
            val slug = hub.rows.first().sourceId.split(':')[1]
            var fetches = 0
            repeat(2) {
                // Both calls use the same key, and the fetch lambda must run only once, so the
                // second call is served from the cached spec.
                val spec = repo.screenSpec("hubitem_genres_$slug", "test") { fetches++; repo.fetchHubItemSpec("genres", slug) }
                assertTrue(spec is ScreenSpecResult.Available && spec.spec.rows.isNotEmpty())
            }
            assertEquals(1, fetches)
        }
    }
    @Test fun syncStoresTheServersScreensCatalogsAndHubs() = runBlocking {
        StandIns().start().use { standIns ->
            val container = app.container
            // The device is registered with the StandIns backend to get a token; the account is
            // then created on the server with a raw POST before the local profile exists.
            val token = (container.backendHttpClient.registerDevice(DeviceRegisterRequest(platform = "androidtv", appVersion = "0.9.6-beta"))
                as RegisterDeviceOutcome.Success).token
            // The account is made on the server by a sync that carries the profile, as another client does.
            OkHttpClient().newCall(Request.Builder().url("${standIns.backendUrl}/sync/key5").addHeader("Authorization", "Bearer $token")
                .post("""{"profile":{"name":"Cy"}}""".toRequestBody("application/json".toMediaType())).build()).execute().close()
            container.userSettingsRepository.upsertProfile(Profile(id = "p5", name = "Cy", profileKey = "key5"))
            container.userSettingsRepository.setActiveProfileId("p5")
            // A successful sync must store the server's screens, catalog definitions and hubs, in
            // the listed order.
            assertTrue(container.syncService.syncProfile("key5", token, null) is SyncResult.Success)
            assertEquals(listOf("Home", "Search", "Library", "Genres"), container.catalogRepository.screens.first().map { it.name })
            assertTrue(container.catalogRepository.definitions.first().isNotEmpty())
            assertEquals(listOf("genres", "decades"), container.catalogRepository.hubs.first().map { it.systemKey })
        }
    }

    @Test fun dirtyLocalSettingsAreKeptBySyncAndPushedBeforeThePull() {
        StandIns().start().use { standIns ->
            val settings = app.container.userSettingsRepository
            // Outside runBlocking: nested in it, newProfile would park the main looper that the app's work may need.
            val profile = newProfile("Di")
            runBlocking {
                // Edited here as the settings screen does: the value and the dirty mark in one edit.
                settings.updateProfileSettings(profile.id, markDirty = true) { it.copy(searchSource = "addon") }
                // The active profile's sync (poll, switch) pushes the edit before it pulls the server's profile.
                app.container.syncService.syncActiveProfile(null, "poll")
                // Reads the settings the StandIns backend now holds for the profile. The value
                // there shows the push happened; the cleared dirty flag and the kept local value
                // show the pull did not overwrite the edit.
                val server = standIns.backend.accounts.getValue(profile.profileKey).profile.getValue("settings").jsonObject
                assertEquals("addon", server.getValue("searchSource").jsonPrimitive.content)
                assertEquals(false, settings.settingsDirty.first())
                assertEquals("addon", settings.activeProfile.first()!!.settings.searchSource)
            }
        }
    }

    /**
     * A second edit is made while the push request is being answered. After the push,
     * settingsDirty must still be true, so a push may clear the flag only when no newer edit came
     * in.
     */
    @Test fun anEditMadeWhileTheSettingsArePushedStaysDirty() = runBlocking {
        val settings = app.container.userSettingsRepository
        settings.upsertProfile(Profile(id = "p7", name = "Eve", profileKey = "key7"))
        settings.updateProfileSettings("p7", markDirty = true) { it.copy(searchSource = "addon") }
        // The user edits again while the backend takes the first edit.
        server.dispatcher = object : Dispatcher() {
            // This runBlocking runs on the server's dispatch thread, not the main thread, so it
            // falls back to kotlinx's runBlocking.
            override fun dispatch(request: RecordedRequest): MockResponse = runBlocking {
                settings.updateProfileSettings("p7", markDirty = true) { it.copy(searchSource = "native") }
                MockResponse()
            }
        }
        app.container.syncService.pushSettingsIfDirty("key7", "tok")
        // Checked after the push returns, so the edit made during the request has already marked
        // the settings dirty again.
        assertEquals(true, settings.settingsDirty.first())
        // The store outlives this test's Application: the next test starts with nothing to push.
        settings.setSettingsDirty(false)
    }
}
