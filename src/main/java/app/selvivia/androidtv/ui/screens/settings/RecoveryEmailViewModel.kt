/*
 * Holds the recovery email settings screen state in a StateFlow and drives it from backend calls
 * that use the stored device token. load fetches the status under a mutex and moves the state
 * between Loading, Loaded and Failed. Remove, resend and cancel go through write, which ignores
 * repeat presses, then either reloads after success or shows the error.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.RecoveryEmailStatus
import app.selvivia.androidtv.network.apiErrorText
import app.selvivia.androidtv.network.cancelRecoveryEmailPending
import app.selvivia.androidtv.network.getRecoveryEmailStatus
import app.selvivia.androidtv.network.removeRecoveryEmail
import app.selvivia.androidtv.network.resendRecoveryEmailVerification
import app.selvivia.androidtv.utils.AppLog

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * State holder for the profile recovery email settings section.
 */
class RecoveryEmailViewModel(
    private val httpClient: BackendHttpClient,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    private val profileKey: String,
    private val notAuthenticatedText: String,
) : ViewModel() {

    /**
     * Loaded keeps an optional error from a failed action so the status stays on screen next to
     * the message. Failed is used only when no status is loaded yet.
     */
    sealed interface State {
        data object Loading : State
        data class Loaded(val status: RecoveryEmailStatus, val error: String?) : State
        data class Failed(val message: String) : State
    }

    private val _state = MutableStateFlow<State>(State.Loading)
    val state: StateFlow<State> = _state

    /**
     * Serialises load bodies, so overlapping reloads apply their state updates one at a time.
     */
    private val mutex = Mutex()

    /** Device token, or null when there is no token or no profile key. */
    private suspend fun token(): String? =
        userSettingsRepository.deviceToken.first()?.takeIf { it.isNotEmpty() && profileKey.isNotEmpty() }

    /**
     * Success maps to an empty string. Callers pass only failures.
     */
    private fun describe(result: ApiResult<*>): String = when (result) {
        is ApiResult.HttpError -> apiErrorText(result.body, result.code)
        is ApiResult.NetworkError -> result.message
        is ApiResult.Success -> ""
    }

    /** Fetches the recovery email status; a failure keeps an already loaded status on screen. */
    fun load() {
        // A status already on screen is not replaced by Loading, so a refresh does not blank the
        // section.
        if (_state.value !is State.Loaded) _state.value = State.Loading
        viewModelScope.launch {
            mutex.withLock {
                val t = token()
                // A missing token or profile key becomes a NetworkError carrying
                // notAuthenticatedText, so it takes the same failure path as a network error.
                val result = if (t == null) {
                    ApiResult.NetworkError(notAuthenticatedText)
                } else {
                    httpClient.getRecoveryEmailStatus(profileKey, t)
                }
                when (result) {
                    is ApiResult.Success -> _state.value = State.Loaded(result.data, null)
                    else -> {
                        AppLog.w("RecoveryEmail", "load failed: ${describe(result)}", null)
                        // When a status is already shown, a failed refresh is only logged and the
                        // old status stays visible.
                        if (_state.value !is State.Loaded) _state.value = State.Failed(describe(result))
                    }
                }
            }
        }
    }

    /** Set while a mutation is running, so repeated presses are ignored. */
    private var writing: Boolean = false

    /**
     * Runs [request] with the device token; on success calls [onSuccess] and reloads the status,
     * otherwise shows the error on the status surface.
     */
    fun write(
        onSuccess: () -> Unit,
        request: suspend (String) -> ApiResult<*>,
    ) {
        // The flag is checked and set before launching, so a second press during a running request
        // returns without sending anything. The finally block clears it even if the request throws
        // or is cancelled.
        if (writing) return
        writing = true
        viewModelScope.launch {
            try {
                val t = token()
                val result = if (t == null) ApiResult.NetworkError(notAuthenticatedText) else request(t)
                if (result is ApiResult.Success) {
                    onSuccess()
                    // The reload replaces the state with Loaded(status, null), which also drops
                    // any earlier error.
                    load()
                } else {
                    val current = _state.value
                    if (current is State.Loaded) {
                        // For example, Loaded(status, null) becomes Loaded(status, message),
                        // keeping the status visible.
                        _state.value = current.copy(error = describe(result))
                    } else {
                        _state.value = State.Failed(describe(result))
                    }
                }
            } finally {
                writing = false
            }
        }
    }

    /** Asks the backend to send a confirmation link to [email]. */
    suspend fun setRecoveryEmail(email: String, token: String) = httpClient.requestRecoveryEmail(email, profileKey, token)

    /** Starts over from Loading and fetches the status again. */
    fun reset() {
        // Forcing Loading first means a failed fetch now ends in Failed instead of keeping the old
        // status.
        _state.value = State.Loading
        load()
    }

    fun remove(onSuccess: () -> Unit) =
        write(onSuccess) { token -> httpClient.removeRecoveryEmail(profileKey, token) }

    fun resendVerification(onSuccess: () -> Unit) =
        write(onSuccess) { token -> httpClient.resendRecoveryEmailVerification(profileKey, token) }

    fun cancelPending(onSuccess: () -> Unit) =
        write(onSuccess) { token -> httpClient.cancelRecoveryEmailPending(profileKey, token) }

    fun clearError() {
        // Does nothing unless the state is Loaded with a non-null error.
        val s = _state.value as? State.Loaded ?: return
        if (s.error != null) _state.value = s.copy(error = null)
    }
}
