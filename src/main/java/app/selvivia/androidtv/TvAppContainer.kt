package app.selvivia.androidtv

import android.content.Context
import android.content.pm.PackageManager

import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.AppUpdateManager
import app.selvivia.androidtv.data.CatalogContentCacheStore
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.CwEnrichmentRepository
import app.selvivia.androidtv.data.CwEnrichmentStore
import app.selvivia.androidtv.data.GenreScreenCacheStore
import app.selvivia.androidtv.data.GenreScreenRepository
import app.selvivia.androidtv.data.HubDiscoverCacheStore
import app.selvivia.androidtv.data.LibraryRepositoryImpl
import app.selvivia.androidtv.data.MetaCacheStore
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.NativeSearchSource
import app.selvivia.androidtv.data.SavedCollectionRepository
import app.selvivia.androidtv.data.StremioAddonTransport
import app.selvivia.androidtv.data.TrailerService
import app.selvivia.androidtv.data.WatchNextManager
import app.selvivia.androidtv.data.WatchlistRepositoryImpl
import app.selvivia.androidtv.data.postCwBatch
import app.selvivia.androidtv.data.ReactionsRepository
import app.selvivia.androidtv.data.ScopedCreditsRepository
import app.selvivia.androidtv.data.SkipIntroRepository
import app.selvivia.androidtv.data.SyncService
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.network.BackendAuthInterceptor
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.BuildIdentity
import app.selvivia.androidtv.network.DiagnosticReporter
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.network.RegistrationFailureReporter
import app.selvivia.androidtv.playback.remote.RemoteAdvertiser

import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import okhttp3.OkHttpClient

/**
 * Application-scoped dependency container.
 *
 * Owns the long-lived instances shared across the app: the backend HTTP
 * transports, the user settings repository, the [AddonRepository], and the
 * catalog repository.
 */
class TvAppContainer(
    application: SelviViaApplication,
) {
    /**
     * The application context is held for the whole process lifetime, so no Activity context is
     * kept alive by the container.
     */
    private val context = application.applicationContext

    // Per-install identity derived from the signing-cert SHA-256.
    private val buildIdentity = BuildIdentity(signingCertSha256(context))
    /**
     * SupervisorJob keeps one failed child, such as a background cache refresh, from cancelling
     * this scope and the eager flow collectors that share it.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Property initializers run in declaration order, so this must stay above every property that
     * reads it; a forward reference would see null.
     */
    val userSettingsRepository = UserSettingsRepositoryImpl(context)

    // The device token and the active profile id are mirrored into StateFlows
    // so backend requests can read the current value synchronously.
    val tokenState: StateFlow<String?> = userSettingsRepository.deviceToken
        .stateIn(applicationScope, SharingStarted.Eagerly, null)
    /**
     * Eagerly starts collecting at construction so .value tracks the active profile. Until the
     * first emission it is null, and requests made then carry no profile id.
     */
    private val profileIdState: StateFlow<String?> = userSettingsRepository.activeProfile
        .map { it?.id }
        .stateIn(applicationScope, SharingStarted.Eagerly, null)

    // Backend client: the base client plus the auth interceptor.
    private val backendOkHttpClient: OkHttpClient = NetworkClients.getBaseClientBuilder()
        .addInterceptor(BackendAuthInterceptor(tokenState, profileIdState))
        .build()

    // Trickplay transport: the backend client with 30-second call, connect
    // and read timeouts.
    val trickplayClient: OkHttpClient = backendOkHttpClient.newBuilder()
        .callTimeout(30, TimeUnit.SECONDS)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    // All backend HTTP goes through one [BackendHttpClient].
    val backendHttpClient = BackendHttpClient(
        client = backendOkHttpClient,
        buildIdentity = buildIdentity,
    )
    val skipIntroRepository = SkipIntroRepository(backendHttpClient)
    val scopedCreditsRepository = ScopedCreditsRepository(backendHttpClient, profileIdState)
    val reactionsRepository = ReactionsRepository(
        backendClient = backendHttpClient,
        tokenState = tokenState,
        profileKeyState = profileIdState,
    )
    val stremioAddonTransport = StremioAddonTransport(backendOkHttpClient)
    // Backend-diagnostics reporter.
    val diagnosticReporter = DiagnosticReporter(
        httpClient = backendHttpClient,
        scope = applicationScope,
    ) { tokenState.value }

    // Diagnostic reporter for the device-code registration flow. Writes to
    // registration_diagnostics and posts through the diagnostics client.
    val registrationFailureReporter = RegistrationFailureReporter(
        java.io.File(context.filesDir, "registration_diagnostics"),
        BackendHttpClient(NetworkClients.diagnosticsClient),
    )

    /**
     * The stored addons are used as they are (the transport-normalisation pass has no backend
     * call in this build).
     */
    val addonRepository = AddonRepository(
        userSettingsRepository,
        stremioAddonTransport,
        null,
    )
    /**
     * This is a separate instance from genreScreenCacheStore. MetaRepository gets this one, while
     * CatalogRepositoryImpl's metaCacheStore gets the genre-screen one.
     */
    val metaCacheStore = MetaCacheStore(context)
    // On-device cache of Home catalog content.
    val catalogContentCacheStore = CatalogContentCacheStore(context)
    // On-device cache of Hub discover pages (logged with the other stores at start).
    val hubDiscoverCacheStore = HubDiscoverCacheStore(context)
    /**
     * Takes addonRepository and metaCacheStore directly, so it must be declared after both. The
     * cwEnrichmentRepository lambdas read metaRepository only when called.
     */
    val metaRepository = MetaRepository(
        transport = stremioAddonTransport,
        backendHttpClient = backendHttpClient,
        cacheStore = metaCacheStore,
        scope = applicationScope,
        addonRepository = addonRepository,
    )

    /**
     * Continue-watching enrichment, backed by a disk store under cw_enrichment in the cache
     * directory. Entries written through seedPreview are marked hasFullMeta = false, so
     * freshFullLookup never counts them until a full entry replaces them.
     */
    val cwEnrichmentRepository = CwEnrichmentRepository(
        store = CwEnrichmentStore(File(context.cacheDir, "cw_enrichment")),
        scope = applicationScope,
        batchFetch = { body -> postCwBatch(backendHttpClient, body) },
        fullFallback = { type, id -> metaRepository.getMeta(type, id).getOrNull()?.meta },
        previewFallback = { type, id -> metaRepository.getMetaPreview(type, id).getOrNull()?.meta },
        // Only a full, unexpired cache entry counts as a terminal result.
        freshFullLookup = { type, id, region -> metaCacheStore.get(type, id, region)?.takeIf { it.hasFullMeta && !metaCacheStore.isExpired(it) }?.meta },
        seedPreview = { type, id, region, meta -> metaCacheStore.put(type, id, meta, offline = false, region = region, hasFullMeta = false) },
    )

    // Library (watch state) store.
    val libraryRepository = LibraryRepositoryImpl(
        context = context,
        userSettingsRepository = userSettingsRepository,
        applicationScope = applicationScope,
    )

    // Per-profile watchlist store; its watchlist flow is shared while subscribed.
    val watchlistRepository = WatchlistRepositoryImpl(context, userSettingsRepository, libraryRepository, backendHttpClient, applicationScope)

    // The saved collections of the active profile.
    val savedCollectionRepository = SavedCollectionRepository(context, userSettingsRepository, backendHttpClient)

    // The backend catalog-discovery source.
    val nativeSearchSource = NativeSearchSource(userSettingsRepository, backendHttpClient)

    // Cache of expanded Genre-screen catalog pages, shared between
    // CatalogRepositoryImpl and the genre screen repository.
    val genreScreenCacheStore = GenreScreenCacheStore(context)

    /**
     * metaCacheStore is given genreScreenCacheStore, so catalog pages expanded here are visible to
     * genreScreenRepository.
     */
    val catalogRepository = CatalogRepositoryImpl(
        context = context,
        userSettingsRepository = userSettingsRepository,
        httpClient = backendHttpClient,
        addonRepository = addonRepository,
        metaRepository = metaRepository,
        libraryRepository = libraryRepository,
        watchlistRepository = watchlistRepository,
        savedCollectionRepository = savedCollectionRepository,
        cacheStore = catalogContentCacheStore,
        genreScreenCacheStore = genreScreenCacheStore,
        scope = applicationScope,
        reactionsRepository = reactionsRepository,
    )

    // Genre-screen repository over the shared genre cache store.
    val genreScreenRepository = GenreScreenRepository(
        userSettings = userSettingsRepository,
        backendClient = backendHttpClient,
        cacheStore = genreScreenCacheStore,
        appScope = applicationScope,
    )

    // Account-sync orchestrator over the library, watchlist, collections,
    // catalog and reactions sources.
    val syncService = app.selvivia.androidtv.data.SyncService(
        backendHttpClient = backendHttpClient,
        libraryRepository = libraryRepository,
        userSettingsRepository = userSettingsRepository,
        watchlistRepository = watchlistRepository,
        savedCollectionRepository = savedCollectionRepository,
        catalogRepository = catalogRepository,
        reactionsRepository = reactionsRepository,
    )

    // Fetches the trailers for a title.
    val trailerService = TrailerService(backendHttpClient)

    // Checks for and installs app updates.
    val appUpdateManager = AppUpdateManager(context, backendHttpClient)

    /**
     * This init runs in declaration order with the property initializers. Everything above is
     * initialized when it runs, but remoteServer and remoteAdvertiser are not, so the constructed
     * object must not reach them during construction.
     */
    init {
        // Created only for the side effects of its construction.
        WatchNextManager(
            application.applicationContext,
            libraryRepository,
            userSettingsRepository,
            cwEnrichmentRepository,
            applicationScope,
        )
    }

    // LAN remote-control server and its advertiser.
    val remoteServer = app.selvivia.androidtv.playback.remote.RemoteServer(
        applicationScope = applicationScope,
        snapshotProvider = { app.selvivia.androidtv.ui.playback.remote.RemoteSnapshotBuilder.build(application) },
    )
    val remoteAdvertiser = RemoteAdvertiser(application.applicationContext, 1)

    /** Start-up work run off the main thread when the activity starts: the cache diagnostics. */
    suspend fun initializeEssentials() = mainActivityOnStart(this)

    private companion object {
        /** SHA-256 of the APK's first signing certificate, hex; null when it cannot be read. */
        fun signingCertSha256(context: Context): String? = runCatching {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            val cert = info.signingInfo?.apkContentsSigners?.firstOrNull() ?: return null
            MessageDigest.getInstance("SHA-256").digest(cert.toByteArray()).joinToString("") { "%02x".format(it) }
        }.getOrNull()
    }

}
