/*
 * Runs the TV app's device lifecycle and profile actions for the UI layer. On creation it starts a
 * startup routine, and it starts the 30-second poll loop only once `_deviceState` first reaches
 * Registered. Registration goes through ensureDeviceRegistered or registerNewDevice, and
 * attemptSilentRegistration retries it in the background. Each outcome ends in a DeviceState,
 * which uiState combines with the profiles and the online flag. Device state, the online flag, the
 * sync and poll jobs and the last Last-Modified value are shared by the poll, the syncs and the
 * player toggle. Profile creation, import, PIN changes and edits call the backend and the local
 * repository in a set order.
 */
package app.selvivia.androidtv.ui

import android.app.Application
import android.net.Uri
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.AppUpdate
import app.selvivia.androidtv.data.AppUpdateManager
import app.selvivia.androidtv.data.DownloadState
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.StremioAddonTransport
import app.selvivia.androidtv.data.SubtitleRemediationMigration
import app.selvivia.androidtv.data.SyncService
import app.selvivia.androidtv.data.SyncResult
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.data.WatchlistRepositoryImpl
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.AppDeepLink
import app.selvivia.androidtv.domain.model.DEFAULT_SIDEBAR_SCREENS
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.repository.CatalogRepository
import app.selvivia.androidtv.domain.stremio.Manifest
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.apiErrorText
import app.selvivia.androidtv.network.checkProfileLastModified
import app.selvivia.androidtv.network.removePin
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.DeviceRegisterRequest
import app.selvivia.androidtv.network.DeviceUpdateRequest
import app.selvivia.androidtv.network.RegisterDeviceOutcome
import app.selvivia.androidtv.network.RegistrationFailureDiagnosticRequest
import app.selvivia.androidtv.network.RegistrationFailureReporter
import app.selvivia.androidtv.ui.profilewizard.ProfileDraft
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.CrashReporter
import app.selvivia.androidtv.utils.tmdbLanguageCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.Instant
import java.util.UUID

class AppViewModel(
    application: Application,
    val repository: UserSettingsRepositoryImpl,
    catalogRepository: CatalogRepositoryImpl,
    val httpClient: BackendHttpClient,
    val stremioTransport: StremioAddonTransport,
    val addonRepository: AddonRepository,
    val metaRepository: MetaRepository,
    val syncService: SyncService,
    val appUpdateManager: AppUpdateManager,
    val watchlistRepository: WatchlistRepositoryImpl,
    val crashReporter: CrashReporter,
    val registrationFailureReporter: RegistrationFailureReporter,
) : AndroidViewModel(application) {
    /**
     * The one profile sync that may be in flight. launchActiveProfileSync refuses to start another
     * while this job is active, and pollForChanges skips a round for the same reason.
     */
    var activeProfileSyncJob: Job? = null
    var dismissedVersionName: String? = null
    /**
     * The last Last-Modified value the poll has seen. It starts as null, so the first successful
     * poll that returns a value always triggers a delta sync.
     */
    var lastModifiedHeader: String? = null
    /**
     * The server time from the last successful profile sync, passed as `since` to later delta
     * syncs. It stays null until a sync succeeds.
     */
    var lastServerTime: Long? = null
    /**
     * Epoch milliseconds before which checkForStaleMetaCache returns at once. It is 0 until a
     * check fails, then set 5 minutes past that failure.
     */
    var metaCacheCheckCooldownUntil: Long = 0L
    /**
     * The running poll loop. startPolling cancels any previous loop before it stores a new one, so
     * at most one loop runs, and the isPlayerActive setter cancels it and sets it to null.
     */
    var pollingJob: Job? = null
    /**
     * The check started by retryRegistration, kept so that pressing retry again cancels the
     * earlier check before a new one begins.
     */
    var registrationJob: Job? = null
    /**
     * The single pending delayed retry. scheduleBackgroundRetry cancels the old job first, so
     * repeated failures keep one 30-second timer rather than several.
     */
    var retryJob: Job? = null

    val catalogRepository: CatalogRepositoryImpl = catalogRepository

    /**
     * Sent in both register and update requests. It is also compared to the version the backend
     * reports, and any difference makes the code send updateDeviceInfo.
     */
    val appVersion = "0.9.6-beta"
    val platform = "androidtv"

    /**
     * Starts as Pending. Registered gates polling, the stale meta check and the start of polling
     * in init. A Blocked value stops flushPendingCrashReports.
     */
    val _deviceState = MutableStateFlow<DeviceState>(DeviceState.Pending)

    // True whenever the most recent backend request succeeded.
    val _backendOnline = MutableStateFlow(true)

    val pendingDefaultWatchlistProfileIds = mutableSetOf<String>()
    /**
     * -1 means the value has not yet been read from the repository. After the first read, a stored
     * null becomes 0, which means no check has ever succeeded.
     */
    var lastMetaCacheCheckTime: Long = -1L

    /**
     * Holds the update offered to the user. startUpdate does nothing while this is null.
     */
    val _updateAvailable = MutableStateFlow<AppUpdate?>(null)
    val updateAvailable: StateFlow<AppUpdate?> = _updateAvailable
    val downloadState: StateFlow<DownloadState> = appUpdateManager.state

    /**
     * Created with no replay and no buffer. An emit waits until current collectors take the value,
     * and it is lost when nobody is collecting.
     */
    val _profileDeletedEvent = MutableSharedFlow<String>()
    val profileDeletedEvent = _profileDeletedEvent.asSharedFlow()
    val _localProfileRemovedEvent = MutableSharedFlow<String>()
    val localProfileRemovedEvent = _localProfileRemovedEvent.asSharedFlow()

    /**
     * A null stored setting counts as false. Eager sharing means the value is ready before the
     * first screen collects it.
     */
    val showWhosWatching = repository.showWhosWatching
        .map { it == true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * distinctUntilChanged makes collectors react only when the locale tag itself changes, not on
     * every edit of the active profile.
     */
    val activeLocaleTag: Flow<String?> = repository.activeProfile
        .map { it?.settings?.appLocaleTag }
        .distinctUntilChanged()

    /**
     * combine emits only once all four sources have produced a value. Until then collectors see
     * the initial state: no profiles, no active profile, Pending and online.
     */
    val uiState: StateFlow<AppUiState> = combine(
        repository.profiles,
        repository.activeProfile,
        _deviceState,
        _backendOnline,
    ) { profiles, activeProfile, deviceState, backendOnline ->
        AppUiState(profiles, activeProfile, deviceState, backendOnline)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, AppUiState(emptyList(), null, DeviceState.Pending, true))

    /**
     * WhileSubscribed(2000) keeps the upstream alive for 2 seconds after the last collector
     * leaves, so a quick screen change does not restart it. The default sidebar screens show until
     * the first real value arrives.
     */
    val screens = catalogRepository.screens
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(2000), DEFAULT_SIDEBAR_SCREENS)

    init {
        catalogRepository.definitions
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(2000), emptyList())
    }

    val hubs = catalogRepository.hubs
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        // Both coroutines run on IO. The second one suspends in `first` until the state is
        // Registered, starts polling once and then ends, so later state changes do not restart
        // polling from here.
        viewModelScope.launch(Dispatchers.IO) { startupSequence() }
        viewModelScope.launch(Dispatchers.IO) {
            // Begin polling once the device registration is confirmed
            _deviceState.first { it == DeviceState.Registered }
            startPolling()
        }
    }

    /**
     * The background retry path. Without a token it registers, with no connectivity check and no
     * diagnostic report. With a token it checks the device on the backend. A network error, or an
     * HTTP failure that is not a block, leaves the device state unchanged and schedules no further
     * retry. On success it also pushes all data and flushes crash reports, which
     * ensureDeviceRegistered does not do.
     */
    private suspend fun attemptSilentRegistration() {
        val token = repository.deviceToken.first()
        if (token.isNullOrEmpty()) {
            when (val outcome = httpClient.registerDevice(buildDeviceRegisterRequest())) {
                is RegisterDeviceOutcome.Success -> {
                    repository.setDeviceToken(outcome.token)
                    _backendOnline.value = true
                    onDeviceRegistrationConfirmed()
                    syncAllToServer()
                    flushPendingCrashReports()
                }
                is RegisterDeviceOutcome.HttpFailure -> {
                    // A non-null result is the DeviceState to show for a blocked device. A null
                    // result means the failure is treated as an ordinary one and ignored here.
                    val blockedFailure = blockedStateFor(outcome.body, outcome.code)
                    if (blockedFailure != null) {
                        AppLog.w(
                            TAG,
                            "Device blocked by backend on /devices/register (retry): HTTP ${blockedFailure.httpCode} ${blockedFailure.message}",
                            null,
                        )
                        _deviceState.value = blockedFailure
                    }
                }
                else -> Unit
            }
            // Returns so the token-present branch below never runs in the same attempt, not even
            // after a token was just stored.
            return
        }
        when (val meResult = httpClient.getDeviceInfo(token)) {
            is ApiResult.Success -> {
                _backendOnline.value = true
                // Device details are pushed only when the version the backend holds differs from
                // this build's.
                if (meResult.data.appVersion != appVersion) { updateDeviceInfo(token) }
                onDeviceRegistrationConfirmed()
                syncAllToServer()
                flushPendingCrashReports()
            }
            is ApiResult.HttpError -> {
                val blockedFailure = blockedStateFor(meResult.body, meResult.code)
                if (blockedFailure != null) {
                    AppLog.w(
                        TAG,
                        "Device blocked by backend on /devices/me (retry): HTTP ${blockedFailure.httpCode} ${blockedFailure.message}",
                        null,
                    )
                    _deviceState.value = blockedFailure
                } else {
                    // Here any HTTP error that is not a block clears the token, not just 404 as in
                    // ensureDeviceRegistered. The next attempt therefore registers a new device.
                    repository.clearDeviceToken()
                }
            }
            is ApiResult.NetworkError -> Unit
        }
    }

    /**
     * Runs inside the poll loop. It asks the backend which series changed since the last
     * successful check and refreshes local series entries that are older than the server's copy.
     * It is skipped while offline or unregistered, during the cooldown, or within 6 hours of the
     * last success.
     */
    private suspend fun checkForStaleMetaCache() {
        if (!_backendOnline.value || _deviceState.value != DeviceState.Registered) return
        val now = System.currentTimeMillis()
        if (now < metaCacheCheckCooldownUntil) return
        if (lastMetaCacheCheckTime < 0L) {
            // Loaded lazily on the first check and then kept in memory. An example: stored null
            // gives 0, so `now - 0` passes the 6-hour test and a check runs at once.
            lastMetaCacheCheckTime = repository.lastMetaCacheCheckTime.first() ?: 0L
        }
        // Check at most every 6 hours
        if (now - lastMetaCacheCheckTime < 21_600_000L) return
        val token = repository.deviceToken.first() ?: return
        // The backend takes seconds and the stored time is milliseconds. For example, 7_200_000 ms
        // becomes since = 7200. A time of 0 sends null, which asks without a lower bound.
        val since = if (lastMetaCacheCheckTime > 0L) lastMetaCacheCheckTime / 1000 else null

        when (val result = httpClient.getUpdatedSeries(since, token)) {
            is ApiResult.Success -> {
                // The check time is written only on success. A failure is retried after the
                // 5-minute cooldown instead of waiting another 6 hours.
                lastMetaCacheCheckTime = now
                repository.setLastMetaCacheCheckTime(now)
                var refreshed = 0
                for (entry in result.data.updatedSeries) {
                    // Converts the server's seconds to milliseconds so it can be compared with the
                    // local timestamp. For example, cachedAt 7200 becomes 7_200_000.
                    val serverCachedAt = entry.cachedAt * 1000
                    val stale = metaRepository.findStaleSeriesEntry(entry.imdbId, entry.tmdbId)
                    // The pair's first value is the id passed to the refresh, and its second is
                    // the local cache time in milliseconds. A local 7_000_000 against a server
                    // 7_200_000 triggers a refresh, while equal or newer local times do not.
                    if (stale != null && stale.second < serverCachedAt) {
                        metaRepository.launchFullRefresh("series", stale.first, null, tmdbLanguageCode())
                        refreshed++
                    }
                }
                if (refreshed > 0) {
                    AppLog.w(TAG, "Meta cache invalidation: refreshing $refreshed series", null)
                }
            }
            is ApiResult.HttpError -> {
                // Back off for 5 minutes after a failed check
                metaCacheCheckCooldownUntil = now + 300_000L
                AppLog.w(TAG, "Meta cache check failed: ${result.code}", null)
            }
            is ApiResult.NetworkError -> {
                // Network errors get the same 5-minute back-off as HTTP errors but are not logged.
                metaCacheCheckCooldownUntil = now + 300_000L
            }
        }
    }

    /**
     * Returns an empty list when offline, on any API error or thrown exception, and on an empty
     * default list. Manifests are fetched in parallel. awaitAll keeps the backend's order, and
     * entries with a blank URL or a manifest that could not be fetched are dropped.
     */
    private suspend fun fetchDefaultAddons(): List<Addon> {
        if (!_backendOnline.value) return emptyList()
        val addons = try {
            when (val result = httpClient.getDefaultAddons()) {
                is ApiResult.Success -> result.data.addons
                else -> null
            }
        } catch (_: Exception) {
            null
        }
        if (addons.isNullOrEmpty()) return emptyList()
        // coroutineScope makes the function wait for every manifest fetch before it returns.
        return coroutineScope {
            addons.map { addon ->
                async {
                    val transportUrl = addon.transportUrl.trim()
                    if (transportUrl.isEmpty()) return@async null
                    addonRepository.getManifest(Addon(transportUrl)).getOrNull()?.toAddon(transportUrl, addon.enabled)
                }
            }.awaitAll().filterNotNull()
        }
    }

    /**
     * The strict form used by createProfile. A failed API call becomes a failure carrying
     * describeFailure text, and a thrown exception is returned as the failure. An empty default
     * list is a success, while add-ons whose manifest fails are still dropped silently.
     */
    private suspend fun fetchDefaultAddonsOrFail(): Result<List<Addon>> {
        val addons = try {
            when (val result = httpClient.getDefaultAddons()) {
                is ApiResult.Success -> result.data.addons
                else -> return Result.failure(Exception(describeFailure(result)))
            }
        } catch (e: Exception) {
            return Result.failure(e)
        }
        if (addons.isEmpty()) return Result.success(emptyList())
        return Result.success(
            coroutineScope {
                addons.map { addon ->
                    async {
                        val transportUrl = addon.transportUrl.trim()
                        if (transportUrl.isEmpty()) return@async null
                        addonRepository.getManifest(Addon(transportUrl)).getOrNull()?.toAddon(transportUrl, addon.enabled)
                    }
                }.awaitAll().filterNotNull()
            }
        )
    }

    /**
     * Called through retryRegistration. With no token it registers a new device. Otherwise it
     * verifies the token: a block response sets that state, a 404 makes a fresh registration, and
     * other HTTP errors or network errors set Offline and schedule a background retry.
     */
    suspend fun ensureDeviceRegistered() {
        val token = repository.deviceToken.first()
        if (token.isNullOrEmpty()) {
            registerNewDevice()
            return
        }
        when (val meResult = httpClient.getDeviceInfo(token)) {
            is ApiResult.Success -> {
                val serverValid = meResult.data
                if (serverValid.appVersion != appVersion) { updateDeviceInfo(token) }
                onDeviceRegistrationConfirmed()
            }
            is ApiResult.HttpError -> {
                // A device-blocked response takes priority over the other HTTP error cases.
                val blockedFailure = blockedStateFor(meResult.body, meResult.code)
                if (blockedFailure != null) {
                    AppLog.w(
                        TAG,
                        "Device blocked by backend on /devices/me: HTTP ${blockedFailure.httpCode} ${blockedFailure.message}",
                        null,
                    )
                    _deviceState.value = blockedFailure
                } else if (meResult.code == 404) {
                    // Token no longer valid — clear it and register fresh.
                    repository.clearDeviceToken()
                    // The token is cleared first, so registerNewDevice and later reads never reuse
                    // the rejected token.
                    registerNewDevice()
                } else {
                    // Transient HTTP error — device token may still be valid.
                    _deviceState.value = DeviceState.Offline
                    scheduleBackgroundRetry()
                }
            }
            is ApiResult.NetworkError -> {
                // Backend unreachable, but token may still be valid.
                _deviceState.value = DeviceState.Offline
                _backendOnline.value = false
                scheduleBackgroundRetry()
            }
        }
    }

    /**
     * Registers this device after a connectivity check. Success stores the token and confirms
     * registration. Failures set RegistrationFailed with diagnostics, or the blocked state, and a
     * registration failure is always reported to the backend as a diagnostic.
     */
    suspend fun registerNewDevice() {
        // Verify the platform reports a connected network before attempting registration.
        val cm = getApplication<Application>().getSystemService(
            android.content.Context.CONNECTIVITY_SERVICE
        ) as? ConnectivityManager
        // A missing ConnectivityManager counts as connected. No active network, or a network
        // without the INTERNET capability, counts as not connected and yields NoNetwork without
        // any request being made.
        val hasNetworkSignal = cm == null || cm.activeNetwork?.let { network ->
            cm.getNetworkCapabilities(network)?.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
        } ?: false

        if (!hasNetworkSignal) {
            _deviceState.value = DeviceState.RegistrationFailed(RegistrationFailure.NoNetwork)
            return
        }

        // The request is built once and reused for the diagnostic report, so the report describes
        // exactly what was sent.
        val request = buildDeviceRegisterRequest()

        when (val outcome = httpClient.registerDevice(request)) {
            is RegisterDeviceOutcome.Success -> {
                repository.setDeviceToken(outcome.token)
                _backendOnline.value = true
                onDeviceRegistrationConfirmed()
            }

            is RegisterDeviceOutcome.HttpFailure -> {
                // A device-blocked response takes priority over a generic HTTP error.
                val blockedFailure = blockedStateFor(outcome.body, outcome.code)
                if (blockedFailure != null) {
                    AppLog.w(
                        TAG,
                        "Device blocked by backend on /devices/register: HTTP ${blockedFailure.httpCode} ${blockedFailure.message}",
                        null,
                    )
                    _deviceState.value = blockedFailure
                } else {
                    Log.w(TAG, "Device registration failed: HTTP ${outcome.code}")
                    // The diagnostic is sent before the failure state is set. The screen therefore
                    // waits for that call, and then shows whether it arrived along with its
                    // correlation id.
                    val (sent, correlationId) = submitRegistrationFailureDiagnostic(
                        request = request,
                        httpStatus = outcome.code,
                        body = outcome.body,
                        bodyParseFailed = false,
                    )
                    _deviceState.value = DeviceState.RegistrationFailed(
                        RegistrationFailure.BackendError(
                            statusCode = outcome.code,
                            responseBody = outcome.body.take(500),
                            parseFailure = false,
                            diagnosticSubmitted = sent,
                            reportId = correlationId,
                        ),
                    )
                }
            }

            is RegisterDeviceOutcome.ParseFailure -> {
                // The response body could not be decoded.
                Log.w(TAG, "Device registration returned undecodable body (HTTP ${outcome.httpCode})")
                val (sent, correlationId) = submitRegistrationFailureDiagnostic(
                    request = request,
                    httpStatus = outcome.httpCode,
                    body = outcome.rawBody,
                    bodyParseFailed = true,
                )
                _deviceState.value = DeviceState.RegistrationFailed(
                    RegistrationFailure.BackendError(
                        statusCode = outcome.httpCode,
                        responseBody = outcome.rawBody.take(500),
                        parseFailure = true,
                        diagnosticSubmitted = sent,
                        reportId = correlationId,
                    ),
                )
            }

            is RegisterDeviceOutcome.NetworkFailure -> {
                // We never reached the backend.
                AppLog.w(TAG, "Device registration unreachable: ${outcome.throwable::class.java.simpleName}: ${outcome.throwable.message}", null)
                _backendOnline.value = false

                // Walk the cause chain to the root cause for diagnostics.
                var root: Throwable = outcome.throwable
                // Follows the causes to the innermost one, and also stops if a throwable names
                // itself as its cause. For a chain A → B → C the root is C. With no cause the root
                // stays A, so both root fields below are null.
                while (root.cause != null && root.cause !== root) {
                    root = root.cause!!
                }
                val rootClass = if (root !== outcome.throwable) root::class.java.name else null
                val rootMessage = if (root !== outcome.throwable) root.message else null

                val failure = RegistrationFailure.BackendUnreachable(
                    exceptionClass = outcome.throwable::class.java.name,
                    message = outcome.throwable.message ?: "(no message)",
                    rootCauseClass = rootClass,
                    rootCauseMessage = rootMessage,
                    reportId = UUID.randomUUID().toString(),
                    diagnosticSubmitted = null,
                )
                _deviceState.value = DeviceState.RegistrationFailed(failure)

                // Report the failure in the background.
                viewModelScope.launch(Dispatchers.IO) {
                    val payload = buildDiagnosticPayload(request, failure.reportId)
                    httpClient.safeApiCallNoBody {
                        httpClient.submitRegistrationFailure("https://api.backend.example", payload)
                    }
                }
            }
        }
    }

    /**
     * Copies the request's device fields and adds the current time as an ISO-8601 instant. The
     * HTTP status, body and parse flag keep their defaults unless the caller sets them with copy.
     */
    fun buildDiagnosticPayload(request: DeviceRegisterRequest, correlationId: String): RegistrationFailureDiagnosticRequest {
        val timestamp = Instant.now().toString()
        return RegistrationFailureDiagnosticRequest(
            correlationId,
            timestamp,
            request.platform,
            request.appVersion,
            request.androidId,
            request.deviceModel,
            request.deviceManufacturer,
            request.deviceBrand,
            request.androidVersion,
            request.sdkVersion,
            request.securityPatch,
            request.socManufacturer,
            request.socModel,
        )
    }

    /**
     * Success maps to an empty string, since this is meant for failure text only.
     */
    fun describeFailure(result: ApiResult<*>): String = when (result) {
        is ApiResult.HttpError -> apiErrorText(result.body, result.code)
        is ApiResult.NetworkError -> result.message
        is ApiResult.Success -> ""
    }

    /**
     * onComplete runs on an IO thread, not the main thread.
     */
    fun deleteProfile(profileId: String, onComplete: () -> Unit = {}) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteProfile(profileId)
            onComplete()
        }
    }

    /**
     * The SoC fields exist only from Android 12 (API level S), so they are sent as null below that
     * level.
     */
    fun buildDeviceRegisterRequest(): DeviceRegisterRequest {
        val androidId = Settings.Secure.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID)
        val sdkInt = Build.VERSION.SDK_INT
        return DeviceRegisterRequest(
            platform = platform,
            appVersion = appVersion,
            androidId = androidId,
            deviceModel = Build.MODEL,
            deviceManufacturer = Build.MANUFACTURER,
            deviceBrand = Build.BRAND,
            androidVersion = Build.VERSION.RELEASE,
            sdkVersion = sdkInt,
            securityPatch = Build.VERSION.SECURITY_PATCH,
            socManufacturer = if (sdkInt >= Build.VERSION_CODES.S) Build.SOC_MANUFACTURER else null,
            socModel = if (sdkInt >= Build.VERSION_CODES.S) Build.SOC_MODEL else null,
        )
    }

    /**
     * The migration runs before Registered is set. The poll loop, which waits for Registered in
     * init, therefore starts only after the migration has finished. The profile sync that follows
     * is skipped if one is already running.
     */
    suspend fun onDeviceRegistrationConfirmed() {
        // Run the subtitle remediation migration before marking the device registered.
        val token = repository.deviceToken.first()
        if (!token.isNullOrEmpty()) {
            SubtitleRemediationMigration.run(repository, httpClient, token)
        }
        _deviceState.value = DeviceState.Registered
        launchActiveProfileSync(reason = "post_registration_sync")
    }

    /**
     * Nothing is sent for a blocked device or without a token. The active profile key may be null
     * when no profile is active.
     */
    suspend fun flushPendingCrashReports() {
        if (_deviceState.value is DeviceState.Blocked) return
        val token = repository.deviceToken.first() ?: return
        val profileKey = repository.activeProfile.first()?.profileKey
        crashReporter.sendPendingCrashes(httpClient, "https://api.backend.example", token, profileKey)
    }

    suspend fun submitRegistrationFailureDiagnostic(
        request: DeviceRegisterRequest,
        httpStatus: Int,
        body: String,
        bodyParseFailed: Boolean,
    ): Pair<Boolean, String> {
        // Each call makes a new correlation id, which is returned so the failure screen can show
        // it.
        val correlationId = UUID.randomUUID().toString()
        val payload = buildDiagnosticPayload(request, correlationId).copy(
            httpStatus = httpStatus,
            responseBody = body.take(2000),
            bodyParseFailed = bodyParseFailed,
        )
        val result = httpClient.safeApiCallNoBody {
            httpClient.submitRegistrationFailure("https://api.backend.example", payload)
        }
        return Pair(result is ApiResult.Success, correlationId)
    }

    /**
     * Refreshes the backend's record of this device, including the app version. Any failure of the
     * call is ignored.
     */
    suspend fun updateDeviceInfo(token: String) {
        val androidId = Settings.Secure.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID)
        val socManufacturer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MANUFACTURER else null
        val socModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Build.SOC_MODEL else null
        val request = DeviceUpdateRequest(
            appVersion = appVersion,
            androidId = androidId,
            deviceModel = Build.MODEL,
            deviceManufacturer = Build.MANUFACTURER,
            deviceBrand = Build.BRAND,
            androidVersion = Build.VERSION.RELEASE,
            sdkVersion = Build.VERSION.SDK_INT,
            securityPatch = Build.VERSION.SECURITY_PATCH,
            socManufacturer = socManufacturer,
            socModel = socModel,
        )
        httpClient.safeApiCallNoBody { httpClient.updateDevice(token, request) }
    }

    fun setActiveProfileId(profileId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The dirty mark is the active profile's: its settings go up before another profile's sync would clear it.
            val token = repository.deviceToken.first()
            // The push happens before the switch and uses the old active profile. Without a token
            // the push is skipped and the switch still happens.
            repository.activeProfile.first()?.let { if (!token.isNullOrEmpty()) syncService.pushSettingsIfDirty(it.profileKey, token) }
            repository.setActiveProfileId(profileId)
        }
    }

    /**
     * Waits 30 seconds and then runs the silent registration attempt.
     */
    fun scheduleBackgroundRetry() {
        retryJob?.cancel()
        retryJob = viewModelScope.launch(Dispatchers.IO) {
            delay(30_000L)
            attemptSilentRegistration()
        }
    }

    /**
     * Does nothing while the player is active. Each loop runs the change poll, then the stale meta
     * check, then waits 30 seconds, so the gap is measured from the end of one round to the start
     * of the next. The loop runs until its job is cancelled.
     */
    fun startPolling() {
        if (isPlayerActive) return
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                pollForChanges()
                checkForStaleMetaCache()
                delay(30_000L)
            }
        }
    }

    fun startUpdate() {
        val update = _updateAvailable.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            appUpdateManager.downloadApk(update.apkUrl)
        }
    }

    /**
     * Each round requires a registered device, no running profile sync, a token, and an active
     * profile with a non-empty key. It first pushes any unsynced settings, then compares the
     * server's Last-Modified value with the last one seen.
     */
    private suspend fun pollForChanges() {
        if (_deviceState.value != DeviceState.Registered) return
        // Skip the poll while an active profile sync is still running.
        if (activeProfileSyncJob?.isActive == true) return
        val token = repository.deviceToken.first() ?: return
        val profile = repository.activeProfile.first() ?: return
        val profileKey = profile.profileKey
        if (profileKey.isEmpty()) return
        // Settings changed here go up first (as backgroundSync does); the push changes the server's Last-Modified.
        syncService.pushSettingsIfDirty(profileKey, token)

        when (val result = httpClient.checkProfileLastModified(profileKey, token)) {
            is ApiResult.Success -> {
                val wasOffline = !_backendOnline.value
                _backendOnline.value = true
                if (wasOffline) {
                    // Coming back from offline triggers a full push of local data, not just the
                    // delta sync below.
                    syncAllToServer()
                }
                val lm = result.data.lastModified
                if (lm != null && lm != lastModifiedHeader) {
                    // For example, a stored null and a server value of "X" start a delta sync from
                    // lastServerTime and store "X". The next poll, returning "X" again, does
                    // nothing.
                    launchActiveProfileSync(reason = "poll_delta_sync", since = lastServerTime)
                    lastModifiedHeader = lm
                }
            }
            is ApiResult.HttpError -> {
                // Any HTTP reply shows the backend is reachable. A 404 means the active profile no
                // longer exists there.
                _backendOnline.value = true
                if (result.code == 404) {
                    handleProfileDeletedFromServer(profile)
                }
            }
            is ApiResult.NetworkError -> {
                _backendOnline.value = false
                Log.d(TAG, "Poll: backend unreachable")
            }
        }
    }

    /**
     * A second call while a sync is running is dropped, not queued. lastServerTime changes only
     * when the sync returns SyncResult.Success with a non-null server time.
     */
    fun launchActiveProfileSync(reason: String, since: Long? = null) {
        if (activeProfileSyncJob?.isActive == true) return
        activeProfileSyncJob = viewModelScope.launch(Dispatchers.IO) {
            (syncService.syncActiveProfile(since, reason) as? SyncResult.Success)?.serverTime?.let { lastServerTime = it }
        }
    }

    /**
     * Clears the profile's hidden and supplemental hubs, its hubs and its stored data, then emits
     * its name for the UI.
     */
    suspend fun handleProfileDeletedFromServer(profile: Profile) {
        val isLastProfile = repository.profiles.first().size == 1
        val profileId = profile.id
        catalogRepository.clearHiddenSupplementalHubs(profileId)
        catalogRepository.clearSupplementalHubs(profileId)
        catalogRepository.clearHubs(profileId)
        repository.clearProfileData(profileId)
        _profileDeletedEvent.emit(profile.name)
    }

    fun abandonProfileImport(profileKey: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.setActiveProfileId(profileKey)
            repository.updateActiveProfile(false)
        }
    }

    /**
     * The backend removes the PIN first, and a failed call returns false without touching local
     * data. If the profile or the token is missing, the backend call is skipped and only the local
     * PIN is cleared. onResult runs on an IO thread.
     */
    fun clearProfilePin(profileId: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // The backend drops the PIN first (DELETE /sync/{key}/pin); a failed call keeps it.
            val profile = repository.profiles.first().firstOrNull { it.id == profileId }
            val token = repository.deviceToken.first()
            if (profile != null && token != null && httpClient.removePin(profile.profileKey, token) !is ApiResult.Success) {
                return@launch onResult(false)
            }
            val success = runCatching { repository.clearProfilePin(profileId) }.isSuccess
            onResult(success)
        }
    }

    fun verifyProfilePin(profileKey: String, pin: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val ok = httpClient.verifyProfilePin(profileKey, pin) is ApiResult.Success
            // The picker leaves its screen (navigates) from this callback: on the main thread only.
            withContext(Dispatchers.Main) { onResult(ok) }
        }
    }

    /**
     * The wizard's profile: add-ons copied from [ProfileDraft.copyAddonsFromProfileId] or the
     * backend's defaults, its account made on the backend by a first sync that carries it, then its
     * PIN, content filters and recovery e-mail written there; it is stored here last. Any failure
     * is returned as a failed Result rather than thrown, so the wizard offers a retry.
     */
    suspend fun createProfile(draft: ProfileDraft) = withContext(Dispatchers.IO) {
        // Every step runs inside runCatching, so the first exception, including "Not
        // authenticated", becomes the returned failure.
        runCatching {
            val token = repository.deviceToken.first()?.takeIf { it.isNotEmpty() } ?: throw Exception("Not authenticated")
            // If the copy-from id names no stored profile, the backend's defaults are used
            // instead. A failure to fetch those defaults fails the whole creation.
            val addons = draft.copyAddonsFromProfileId?.let { id -> repository.profiles.first().firstOrNull { it.id == id }?.addons }
                ?: fetchDefaultAddonsOrFail().getOrThrow()
            val profile = draft.toProfile().copy(addons = addons)
            val key = profile.profileKey
            val account = syncService.createAccount(profile, token)
            if (account !is SyncResult.Success) throw Exception((account as? SyncResult.Error)?.message ?: "Profile $key was refused")
            // Turns any non-success API result into an exception with describeFailure text, which
            // ends the creation at that step.
            fun check(result: ApiResult<*>) { if (result !is ApiResult.Success) throw Exception(describeFailure(result)) }
            draft.pin?.let { check(httpClient.setPin(it, key, token)) }
            draft.filterWrites?.ageFilter?.let { check(httpClient.updateAgeFilter(token, key, it)) }
            draft.filterWrites?.update?.let { check(httpClient.updateContentFilters(token, key, it)) }
            draft.recoveryEmail?.let { check(httpClient.requestRecoveryEmail(it, key, token)) }
            // The profile is stored locally only after every backend write before it has
            // succeeded, and the same profile is returned.
            profile.also { repository.addProfile(it) }
        }
    }

    /**
     * Wraps the backend profile in a Result, with describeFailure text on failure, so callers can
     * branch without catching exceptions.
     */
    suspend fun fetchProfileForImport(profileKey: String) = withContext(Dispatchers.IO) {
        when (val result = httpClient.getProfileForImport(profileKey)) {
            is ApiResult.Success -> Result.success(result.data)
            else -> Result.failure(Exception(describeFailure(result)))
        }
    }

    /** Stores an imported profile on this device, then syncs it, which brings its library and screens. */
    suspend fun commitImportedProfile(profile: Profile) = withContext(Dispatchers.IO) {
        AppViewModelUpsertProfileBlock(this@AppViewModel, profile, 1)(this)
    }

    /**
     * Same Result wrapping as fetchProfileForImport, for the backend's content-filter defaults.
     */
    suspend fun loadContentFilterDefaults() = withContext(Dispatchers.IO) {
        when (val result = httpClient.getContentFilterDefaults()) {
            is ApiResult.Success -> Result.success(result.data)
            else -> Result.failure(Exception(describeFailure(result)))
        }
    }

    fun upsertProfile(profile: Profile) {
        // NonCancellable so the write still lands if the scope is cancelled.
        viewModelScope.launch(Dispatchers.IO + NonCancellable) {
            // A failed local write is logged and does not stop the backend step that follows.
            runCatching { repository.upsertProfile(profile) }
                .onFailure { Log.e(TAG, "[PROFILE_SAVE] upsertProfile repo-write failed", it) }
            // The edit (name, avatar, colour, add-ons) goes to the backend too, so the next sync keeps it.
            AppViewModelUpsertProfileBlock(this@AppViewModel, profile, 2)(this)
        }
    }

    /**
     * Skipped while the player is active. The profile key may be null when no profile is active.
     */
    fun syncAllToServer() {
        if (isPlayerActive) return
        viewModelScope.launch(Dispatchers.IO) {
            syncService.syncAllData(repository.activeProfile.first()?.profileKey)
        }
    }

    /** Asks the root to show the startup profile picker again. */
    val refreshRequested = MutableSharedFlow<Unit>()

    /** True while the player or the embedded trailer is on screen; the shell hides its menu. */
    val forceInOverlay = MutableStateFlow(false)

    fun setForceInOverlay(value: Boolean) {
        forceInOverlay.value = value
    }

    /**
     * The retry button of the registration-failed screen: back to Pending, then the same
     * registration check as at start.
     */
    fun retryRegistration() {
        // Pending is set first, so the UI leaves the failure screen at once. Any earlier check
        // still running is cancelled before the new one starts.
        _deviceState.value = DeviceState.Pending
        registrationJob?.cancel()
        registrationJob = viewModelScope.launch(Dispatchers.IO) { ensureDeviceRegistered() }
    }

    /** A profile link switches to that profile; content links are opened by the shell. */
    fun handleIncomingLink(uri: Uri) {
        val link = uri.toAppDeepLink()
        // Only profile-scoped links are handled here, and every other link leaves the state
        // unchanged.
        if (link is AppDeepLink.ProfileScoped) setActiveProfileId(link.profileId)
    }

    /**
     * The backend is updated first, and the local profile is marked hasPinSet only when that call
     * succeeds. A missing profile or token gives false. onResult runs on an IO thread.
     */
    fun setProfilePin(profileId: String, pin: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val profile = repository.profiles.first().firstOrNull { it.id == profileId }
            val token = repository.deviceToken.first()
            val ok = profile != null && token != null &&
                httpClient.setPin(pin, profile.profileKey, token) is ApiResult.Success
            if (ok) repository.upsertProfile(profile!!.copy(hasPinSet = true))
            onResult(ok)
        }
    }

    fun installUpdate() {
        appUpdateManager.installUpdate(getApplication())
    }

    /** Back to Idle, so the dialog offers the download again. */
    fun clearUpdateError() {
        (appUpdateManager.state as MutableStateFlow<DownloadState>).value = DownloadState.Idle
    }

    /**
     * Setting it to true stops the poll loop. Setting it to false restarts polling and starts a
     * delta sync from lastServerTime, even if it was already false.
     */
    var isPlayerActive: Boolean = false
        set(value) {
            field = value
            if (value) {
                // Stop polling while the player is active.
                pollingJob?.cancel()
                pollingJob = null
            } else {
                // Player has left the foreground — restore background work.
                startPolling()
                launchActiveProfileSync(reason = "player_exit_delta_sync", since = lastServerTime)
            }
        }

    private companion object {
        const val TAG = "AppViewModel"
    }
}

/** A wizard draft as a local profile; the profile key is its id. */
private fun ProfileDraft.toProfile(): Profile =
    Profile(id = profileKey, name = name, avatarKey = avatarKey, avatarColor = avatarColor, profileKey = profileKey, hasPinSet = pin != null)

/** A default add-on at [url] as its fetched manifest describes it. */
private fun Manifest.toAddon(url: String, enabled: Boolean): Addon =
    Addon(url, enabled, id, name, version, resources.map { it.name })
