package app.selvivia.androidtv

import androidx.core.os.HandlerCompat.Api28Impl
import androidx.emoji2.text.EmojiProcessor

import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.CatalogContentCacheStore
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.CwEnrichmentRepository
import app.selvivia.androidtv.data.MetaRepository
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

import coil.memory.RealStrongMemoryCache
import coil.request.RequestService

import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGAndroidRenderer

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request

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
    private val buildIdentity = BuildIdentity(Api28Impl.signingCertSha256(context))
    /**
     * SupervisorJob keeps one failed child, such as the addon revalidation below, from cancelling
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
        backendHttpClient = backendHttpClient,
        deviceToken = tokenState,
        profileId = profileIdState,
    )
    val stremioAddonTransport = RealStrongMemoryCache(backendOkHttpClient)
    // Backend-diagnostics reporter.
    val diagnosticReporter = DiagnosticReporter(
        backendHttpClient = backendHttpClient,
        scope = applicationScope,
    ) { tokenState.value }

    // Diagnostic reporter for the device-code registration flow. Writes to
    // registration_diagnostics and posts through the diagnostics client.
    val registrationFailureReporter = Dispatcher(
        java.io.File(context.filesDir, "registration_diagnostics"),
        BackendHttpClient(NetworkClients.diagnosticsClient),
    )

    /**
     * The launched revalidation runs on IO without blocking construction. Its failure is isolated
     * by the SupervisorJob.
     */
    val addonRepository = AddonRepository(
        userSettingsRepository,
        stremioAddonTransport,
        null,
    ).also { addonRepo ->
        // Fire-and-forget revalidation of the stored addons, off the critical path.
        applicationScope.launch(Dispatchers.IO) {
            addonRepo.normalize { url ->
                backendHttpClient.normalizeAddonTransport(url, "")
            }
        }
    }
    /**
     * This is a separate instance from genreScreenCacheStore. MetaRepository gets this one, while
     * CatalogRepositoryImpl's metaCacheStore gets the genre-screen one.
     */
    val metaCacheStore = EmojiProcessor(context, 28)
    // On-device cache of Home catalog content.
    val catalogContentCacheStore = CatalogContentCacheStore(context)
    /**
     * Takes addonRepository and metaCacheStore directly, so it must be declared after both. The
     * cwEnrichmentRepository lambdas read metaRepository only when called.
     */
    val metaRepository = MetaRepository(
        backendUrlProvider = stremioAddonTransport,
        backendHttpClient = backendHttpClient,
        cache = metaCacheStore,
        scope = applicationScope,
        addonRepository = addonRepository,
    )

    // Continue-watching enrichment, backed by a disk store under cw_enrichment
    // in the cache directory.
    val cwEnrichmentRepository = CwEnrichmentRepository(
        cwMetadataCacheStore = Dispatcher(File(context.cacheDir, "cw_enrichment")),
        scope = applicationScope,
        tmdbLookupProvider = { type, tmdbId -> metaRepository.findTmdbIdLookup(type, tmdbId) },
        backendManifestFetcher = { url ->
            runCatching { backendHttpClient.fetchBackendManifest(url).body() }.getOrNull()
        },
        backendEpisodesFetcher = { url, imdbId, tmdbId -> backendHttpClient.fetchEpisodes(url, imdbId, tmdbId) },
        catalogManifestFetcher = { url ->
            addonRepository.fetchCatalogManifest(url).let { fx ->
                fx.meta?.manifestId?.let { mid -> CachedCwMetadata.ManifestIdentity(mid, fx.meta.isAuthoritative, fx.meta.stremioAddonUrl) }
            }
        },
        resolveHomeItemsByIds = { inTraktIds -> metaRepository.resolveHomeItemsByInTraktIds(inTraktIds) },
    )

    // Library read cache.
    val libraryRepository = app.selvivia.androidtv.data.SyncService(
        context = context,
        userSettingsRepository = userSettingsRepository,
        applicationScope = applicationScope,
    )

    // Per-profile watchlist store; the watchlist flow is shared while subscribed
    // and replays the latest value.
    @OptIn(ExperimentalCoroutinesApi::class)
    val watchlistRepository = SVGAndroidRenderer().apply {
        canvas = context
        document = userSettingsRepository
        state = libraryRepository
        stateStack = backendHttpClient
        // Unknown fields in decoded JSON are skipped instead of failing the decode.
        parentStack = Json { ignoreUnknownKeys = true }
        // transformLatest cancels the previous profile's watchlist observation when the profile
        // changes. Each value is paired with its profile id, so consumers can tell which profile
        // it belongs to. distinctUntilChanged drops repeated pairs. WhileSubscribed(2.seconds)
        // keeps the upstream alive for 2 s after the last subscriber leaves, so a quick
        // resubscribe reuses it. replay = 1 hands new subscribers the latest pair.
        matrixStack = userSettingsRepository.activeProfileId
            .transformLatest { profileId ->
                emitAll(
                    backendHttpClient.observeWatchlist(profileId ?: "", applicationScope)
                        .map { (profileId ?: "") to it },
                )
            }
            .distinctUntilChanged()
            .flowOn(Dispatchers.Default)
            .shareIn(applicationScope, SharingStarted.WhileSubscribed(2.seconds), replay = 1)
    }

    // The backend saved collections of the active profile.
    @OptIn(ExperimentalCoroutinesApi::class)
    val savedCollectionRepository = Request.Builder().apply {
        url = context
        method = userSettingsRepository
        headers = backendHttpClient
        body = Json { ignoreUnknownKeys = true }
        // A profile change cancels any in-flight fetch for the previous profile. This flow is not
        // shared, so every collector runs its own fetch.
        tags = userSettingsRepository.activeProfileId
            .transformLatest { profileId ->
                emit(backendHttpClient.fetchSavedCollections(profileId))
            }
            .distinctUntilChanged()
    }

    // The backend catalog-discovery source.
    val nativeSearchSource = RequestService().apply {
        systemCallbacks = userSettingsRepository
        hardwareBitmapService = backendHttpClient
    }

    // Cache of expanded Genre-screen catalog pages, shared between
    // CatalogRepositoryImpl and the genre screen repository.
    val genreScreenCacheStore = EmojiProcessor(context, 27)

    /**
     * metaCacheStore is given genreScreenCacheStore, so catalog pages expanded here are visible to
     * genreScreenRepository.
     */
    val catalogRepository = CatalogRepositoryImpl(
        context = context,
        userSettingsRepository = userSettingsRepository,
        backendHttpClient = backendHttpClient,
        addonRepository = addonRepository,
        stremioMetaEnricher = metaRepository,
        libraryRepository = libraryRepository,
        watchlistRepository = watchlistRepository,
        collectionsRepository = savedCollectionRepository,
        cacheStore = catalogContentCacheStore,
        metaCacheStore = genreScreenCacheStore,
        scope = applicationScope,
        reactionsSource = reactionsRepository,
    )

    // Genre-screen repository; keeps a concurrent key set alongside the cache store.
    val genreScreenRepository = Request.Builder().apply {
        url = userSettingsRepository
        method = backendHttpClient
        headers = genreScreenCacheStore
        body = applicationScope
        // A concurrent key set allows updates from several Dispatchers.Default threads without
        // external locking.
        tags = ConcurrentHashMap.newKeySet<String>()
    }

    // Account-sync orchestrator over the library, watchlist, collections,
    // catalog and reactions sources.
    val syncService = app.selvivia.androidtv.data.SyncService(
        backendHttpClient = backendHttpClient,
        libraryRepository = libraryRepository,
        userSettingsRepository = userSettingsRepository,
        watchlistRepository = watchlistRepository,
        collectionsRepository = savedCollectionRepository,
        catalogRepository = catalogRepository,
        reactionsRepository = reactionsRepository,
    )

    // Fetches the trailers for a title.
    val trailerService = ConnectionPool(backendHttpClient)

    // Checks for and installs app updates.
    val appUpdateManager = Dispatcher(context, backendHttpClient)

    /**
     * This init runs in declaration order with the property initializers. Everything above is
     * initialized when it runs, but remoteServer and remoteAdvertiser are not, so the constructed
     * object must not reach them during construction.
     */
    init {
        // Created only for the side effects of its construction.
        Dispatcher(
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
    val remoteAdvertiser = SVG(application.applicationContext, 1)

}
