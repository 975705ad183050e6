package app.selvivia.androidtv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.SyncService
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.AgeBucket
import app.selvivia.androidtv.domain.model.withBucket
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.ContentFilterOptions
import app.selvivia.androidtv.network.ContentFiltersState
import app.selvivia.androidtv.network.ContentFiltersUpdate
import app.selvivia.androidtv.network.apiErrorText
import app.selvivia.androidtv.network.getContentFilters
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * View-Model für die Inhaltsfilter-Einstellungen.
 *
 * Laden und jeder Schreibvorgang laufen über [writeMutex] nacheinander ab.
 */
class ContentFiltersViewModel(
    private val httpClient: BackendHttpClient,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    private val syncService: SyncService,
    private val notAuthenticatedText: String,
) : ViewModel() {

    /**
     * Lokaler View-State. `Loading`/`Failed` decken Erst-Load und persistenten
     * Fehler ab, `Loaded` hält den letzten bekannten Backend-Stand plus ein
     * nicht-fatales `error` für misslungene Schreibvorgänge.
     */
    sealed interface State {
        data object Loading : State

        data class Failed(val message: String) : State

        data class Loaded(
            val filters: ContentFiltersState,
            val options: ContentFilterOptions,
            /** Nicht-fataler Fehler vom letzten Schreibvorgang, `null` = kein Fehler. */
            val error: String? = null,
        ) : State
    }

    /** Wird gesetzt, sobald ein Schreibvorgang erfolgreich war. */
    var dirty = false

    /**
     * Stays Loading until load() is called.
     */
    private val _state = MutableStateFlow<State>(State.Loading)
    val state: StateFlow<State> = _state
    /** Serialisiert [load] und [write]. */
    private val writeMutex = Mutex()

    /** Liefert `(deviceToken, profileKey)` des aktiven Profils oder `null`, wenn eines davon fehlt. */
    private suspend fun credentials(): Pair<String, String>? {
        val token = userSettingsRepository.deviceToken.first()
        val profileKey = userSettingsRepository.activeProfile.first()?.profileKey
        // An empty token or profile key counts as missing, just like null.
        return if (!token.isNullOrEmpty() && !profileKey.isNullOrEmpty()) token to profileKey else null
    }

    /**
     * Only failures are shown to the user here, so Success maps to an empty string.
     */
    private fun describe(result: ApiResult<*>): String = when (result) {
        is ApiResult.Success -> ""
        is ApiResult.HttpError -> apiErrorText(result.body, result.code)
        is ApiResult.NetworkError -> result.message
    }

    fun load() {
        // Shows Loading right away, even while a running write still holds the lock.
        _state.value = State.Loading
        viewModelScope.launch {
            writeMutex.withLock {
                val (deviceToken, profileKey) = credentials() ?: run {
                    _state.value = State.Failed(notAuthenticatedText)
                    // Leaving withLock early still releases the mutex.
                    return@launch
                }
                when (val res = httpClient.getContentFilters(deviceToken, profileKey)) {
                    is ApiResult.Success -> {
                        val current = res.data
                        _state.value = State.Loaded(
                            filters = current.copy(),
                            options = current.options ?: ContentFilterOptions(),
                        )
                    }
                    else -> {
                        AppLog.w("ContentFilters", "load failed: $res", null)
                        _state.value = State.Failed(describe(res))
                    }
                }
            }
        }
    }

    /**
     * Führt einen Schreibvorgang auf Basis des aktuellen [State.Loaded] aus und übernimmt
     * das Ergebnis in den State. Ohne geladenen State passiert nichts; liefert [build]
     * `null`, bleibt der State unverändert.
     */
    fun write(build: suspend (deviceToken: String, profileKey: String, current: State.Loaded) -> ApiResult<ContentFiltersState>?) {
        viewModelScope.launch {
            writeMutex.withLock {
                // Reads the state only after taking the lock, so each write builds on the result
                // of the previous load or write. While the state is Loading or Failed, the write
                // is dropped without any message.
                val current = _state.value as? State.Loaded ?: return@launch
                val (deviceToken, profileKey) = credentials() ?: run {
                    _state.value = current.copy(error = notAuthenticatedText)
                    return@launch
                }
                // A null from build leaves the state untouched, including any earlier error.
                val result = build(deviceToken, profileKey, current) ?: return@launch
                when (result) {
                    is ApiResult.Success -> {
                        // Set only on success; failed or skipped writes leave it as it was.
                        dirty = true
                        // A successful write replaces the filters with the server's response and
                        // clears any earlier error.
                        _state.value = current.copy(filters = result.data.copy(), error = null)
                    }
                    else -> {
                        AppLog.w("ContentFilters", "write failed: $result", null)
                        // A failed write keeps the last filters that were loaded or written and
                        // only sets the error.
                        _state.value = current.copy(error = describe(result))
                    }
                }
            }
        }
    }

    /** Sendet das aus dem aktuellen State gebaute Update; `null` bricht ohne Request ab. */
    fun patch(build: (current: State.Loaded) -> ContentFiltersUpdate?) =
        write { deviceToken, profileKey, current ->
            val update = build(current) ?: return@write null
            httpClient.updateContentFilters(deviceToken, profileKey, update)
        }

    /** Setzt, ob Titel ohne Altersfreigabe angezeigt werden. */
    fun setIncludeUnrated(include: Boolean) =
        write { deviceToken, profileKey, current ->
            httpClient.updateAgeFilter(
                deviceToken, profileKey,
                current.filters.ageFilter.copy(includeUnrated = include),
            )
        }

    fun setHideErotic(hide: Boolean) = patch { ContentFiltersUpdate(hideErotic = hide) }

    fun setDigitalOnly(only: Boolean) = patch { ContentFiltersUpdate(digitalOnly = only) }

    /** Adds [code] to the shown original languages, or takes it out. */
    fun setLanguage(code: String, on: Boolean) = patch { current ->
        val languages = current.filters.languages
        ContentFiltersUpdate(languages = if (on) (languages + code).distinct() else languages - code)
    }

    /** No language picked: titles in any language are shown. */
    fun clearLanguages() = patch { ContentFiltersUpdate(languages = emptyList()) }

    /** Shows the genres of [pool] again ([on]) or hides them all. */
    fun setGenre(pool: List<String>, on: Boolean) = patch { current ->
        val excluded = current.filters.excludedGenres
        ContentFiltersUpdate(excludedGenres = if (on) excluded - pool.toSet() else (excluded + pool).distinct())
    }

    /** Checks [pin] with the backend; [onResult] gets whether it is valid and, on failure, why. */
    fun verifyPin(pin: String, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            val (token, profileKey) = credentials() ?: return@launch onResult(false, notAuthenticatedText)
            val resp = httpClient.verifyPin(pin, profileKey, token)
            if (resp is ApiResult.Success) onResult(resp.data.valid, null) else onResult(false, describe(resp))
        }
    }

    /** When the pane closes after edits, the profile is synced so the filtered rows follow them. */
    fun release() {
        viewModelScope.launch {
            // The dirty flag is read and cleared in one step under writeMutex.
            if (!writeMutex.withLock { dirty.also { dirty = false } }) return@launch
            val (token, profileKey) = credentials() ?: return@launch
            val result = syncService.syncProfile(profileKey, token, null)
            AppLog.w("ContentFilters", "refresh after edits: $result", null)
        }
    }

    /** Übernimmt [bucket] in den Altersfilter. */
    fun patchAgeBucket(bucket: AgeBucket) =
        write { deviceToken, profileKey, current ->
            val patched = current.filters.ageFilter.withBucket(bucket)
            httpClient.updateAgeFilter(deviceToken, profileKey, patched)
        }
}
