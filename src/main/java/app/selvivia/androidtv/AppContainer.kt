/*
 * Builds the app's long-lived object graph once, from a context, around a single application-wide
 * coroutine scope. The settings repository's device token and active profile are turned into
 * eagerly started StateFlows, and these feed the authenticated HTTP client that the repositories
 * and services below are built on. Kotlin runs property initializers and init blocks top to
 * bottom, so each object must be declared after everything it takes; moving a line above one of
 * its dependencies would pass a not-yet-initialized property.
 */
package app.selvivia.androidtv

import android.content.Context

import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.CatalogContentCacheStore
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.CwEnrichmentRepository
import app.selvivia.androidtv.data.CwEnrichmentStore
import app.selvivia.androidtv.data.GenreScreenRepository
import app.selvivia.androidtv.data.LibraryRepositoryImpl
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.ReactionsRepository
import app.selvivia.androidtv.data.ScopedCreditsRepository
import app.selvivia.androidtv.data.SkipIntroRepository
import app.selvivia.androidtv.data.SyncService
import app.selvivia.androidtv.data.TrailerService
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.data.WatchNextManager
import app.selvivia.androidtv.data.WatchlistRepositoryImpl
import app.selvivia.androidtv.network.BackendAuthInterceptor
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.DiagnosticReporter
import app.selvivia.androidtv.network.NetworkClients

import coil.memory.RealStrongMemoryCache
import coil.request.RequestService

import com.caverock.androidsvg.SVG

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import okhttp3.Dispatcher
import okhttp3.Request

class AppContainer(context: Context) {
    /**
     * SupervisorJob keeps a failing child coroutine from cancelling this scope or its siblings;
     * nothing in the container cancels the scope, so it lasts as long as the container.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Only the application context is kept, so the long-lived objects below never hold the context
     * that was passed in.
     */
    private val applicationContext = context.applicationContext
    val userSettingsRepository = UserSettingsRepositoryImpl(applicationContext)
    /**
     * Eagerly starts collecting at construction rather than on first subscriber; until the
     * repository emits, the value is null.
     */
    val tokenState = userSettingsRepository.deviceToken.stateIn(applicationScope, SharingStarted.Eagerly, null)
    /**
     * Reduced to the profile id, so the value is null both before the first emission and when no
     * profile is active.
     */
    private val activeProfileState = userSettingsRepository.activeProfile.map { it?.id }.stateIn(applicationScope, SharingStarted.Eagerly, null)

    private val _http = NetworkClients.baseClientBuilder.apply {
        // The interceptor gets the StateFlows themselves rather than their current values, so
        // token or profile changes made after the client is built are still visible to it.
        addInterceptor(BackendAuthInterceptor(tokenState, activeProfileState))
    }.build()
    val backendHttpClient = BackendHttpClient(_http)
    val skipIntroRepository = SkipIntroRepository(backendHttpClient)
    val scopedCreditsRepository = ScopedCreditsRepository(backendHttpClient, activeProfileState)
    val reactionsRepository = ReactionsRepository(backendHttpClient, tokenState, activeProfileState)
    val stremioAddonTransport = RequestService(_http)
    val addonRepository = AddonRepository(userSettingsRepository, stremioAddonTransport)
    val metaCacheStore = SVG(applicationContext, 3)
    val catalogContentCacheStore = CatalogContentCacheStore(applicationContext)
    val metaRepository = MetaRepository(stremioAddonTransport, backendHttpClient, metaCacheStore, applicationScope, addonRepository)
    /**
     * The enrichment repository reaches the network and meta cache only through these lambdas;
     * getOrNull turns any failed meta lookup into null instead of throwing.
     */
    val cwEnrichmentRepository = CwEnrichmentRepository(
        store = CwEnrichmentStore(File(applicationContext.cacheDir, "cw_enrichment")),
        scope = applicationScope,
        postBatch = { body -> backendHttpClient.postCwBatch(body) },
        resolveMeta = { meta, season -> metaRepository.getMeta(meta, season).getOrNull()?.meta },
        resolveMetaPreview = { type, id -> metaRepository.getMetaPreview(type, id).getOrNull()?.meta },
        // Only a full, unexpired cache entry counts as a terminal result.
        peekCachedTerminal = { type, id, region -> metaCacheStore.get(type, id, region)?.takeIf { it.hasFullMeta && !metaCacheStore.isExpired(it) }?.meta },
        storeMeta = { type, id, region, meta -> metaCacheStore.put(type, id, meta, offline = false, region = region, hasFullMeta = false) },
    )
    val libraryRepository = LibraryRepositoryImpl(applicationContext, userSettingsRepository, applicationScope)
    /**
     * Takes libraryRepository, so it must stay declared after it.
     */
    val watchlistRepository = WatchlistRepositoryImpl(applicationContext, userSettingsRepository, libraryRepository, backendHttpClient, applicationScope)
    val savedCollectionRepository = Request.Builder(applicationContext, userSettingsRepository, backendHttpClient)
    val nativeSearchSource = RealStrongMemoryCache(userSettingsRepository, 27, backendHttpClient)
    val genreScreenCacheStore = SVG(applicationContext, 2)
    /**
     * genreScreenCacheStore is passed as the same instance to both this repository and
     * GenreScreenRepository below, so both read and write one cache.
     */
    val catalogRepository = CatalogRepositoryImpl(
        context = applicationContext,
        userSettings = userSettingsRepository,
        backendClient = backendHttpClient,
        addonRepository = addonRepository,
        metaRepository = metaRepository,
        libraryRepository = libraryRepository,
        watchlistRepository = watchlistRepository,
        savedCollectionRepository = savedCollectionRepository,
        catalogContentCacheStore = catalogContentCacheStore,
        genreScreenCacheStore = genreScreenCacheStore,
        appScope = applicationScope,
    )
    val genreScreenRepository = GenreScreenRepository(
        userSettings = userSettingsRepository,
        backendClient = backendHttpClient,
        cacheStore = genreScreenCacheStore,
        appScope = applicationScope,
    )
    /**
     * Declared after every repository it takes, including catalogRepository, which itself depends
     * on most of the others.
     */
    val syncService = SyncService(
        client = backendHttpClient,
        libraryRepository = libraryRepository,
        userSettings = userSettingsRepository,
        watchlistRepository = watchlistRepository,
        savedCollectionRepository = savedCollectionRepository,
        catalogRepository = catalogRepository,
        reactionsRepository = reactionsRepository,
    )
    val trailerService = TrailerService(backendHttpClient)
    val appUpdateManager = Dispatcher(applicationContext, backendHttpClient)

    /**
     * This block runs after all properties above and before diagnosticReporter, so the manager
     * gets fully built repositories and the shared scope.
     */
    init {
        // Constructed for its side effects; the instance itself needs no reference.
        WatchNextManager(applicationContext, libraryRepository, userSettingsRepository, cwEnrichmentRepository, applicationScope)
    }

    /**
     * The method reference is bound to this userSettingsRepository instance, so the reporter
     * triggers a handshake on the same settings the rest of the container uses.
     */
    val diagnosticReporter = DiagnosticReporter(
        client = backendHttpClient,
        scope = applicationScope,
        handshakeAction = userSettingsRepository::refreshHandshake,
    )
}
