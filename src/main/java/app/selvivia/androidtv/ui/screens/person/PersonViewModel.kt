/*
 * Loads a person's details and credits into one state flow that the screen observes, fetching both
 * at once and cancelling any earlier load. Meta is applied first, then credits, and a
 * RowEnrichmentManager swaps in enriched filmography entries as they arrive. Retry, error
 * dismissal and the department filter only edit that same state.
 */
package app.selvivia.androidtv.ui.screens.person

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.RowEnrichmentManager
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.AddOnError

import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PersonViewModel(
    private val metaRepository: MetaRepository,
    private val userSettingsRepository: UserSettingsRepositoryImpl,
) : ViewModel() {

    private val _uiState = MutableStateFlow(PersonUiState())
    val uiState: StateFlow<PersonUiState> = _uiState.asStateFlow()

    private val enrichmentManager = RowEnrichmentManager(metaRepository)

    private var loadJob: Job? = null
    /**
     * Id of the latest load that ran; retry() reloads it.
     */
    private var lastPersonId: Int? = null

    fun load(personId: Int) {
        // Skip reloading a person that is already loaded.
        if (lastPersonId == personId && uiState.value.person != null) return
        // The skip needs a non-null person, so a load that failed or is still running for the same
        // id starts over.
        lastPersonId = personId
        // Cancelling the previous job and clearing enrichment keep an older person's results from
        // landing in this state.
        loadJob?.cancel()
        enrichmentManager.clear()
        loadJob = viewModelScope.launch {
            // Copying defaults from a fresh PersonUiState resets every field except isLoading, so
            // nothing from the previous person stays on screen.
            val fresh = PersonUiState()
            _uiState.update {
                it.copy(
                    isLoading = true,
                    person = fresh.person,
                    error = fresh.error,
                    filmography = fresh.filmography,
                    department = fresh.department,
                )
            }
            // Meta and credits are fetched concurrently.
            val metaDeferred = async { metaRepository.getPersonMeta(personId) }
            val creditsDeferred = async { metaRepository.getPersonCredits(personId) }
            // Meta is awaited before credits, so the person is already set when the department is
            // chosen below.
            metaDeferred.await()
                .onSuccess { person ->
                    if (person == null) {
                        _uiState.update {
                            it.copy(isLoading = false, error = AddOnError.META_NOT_FOUND, person = null)
                        }
                        return@onSuccess
                    }
                    _uiState.update { it.copy(isLoading = false, person = person) }
                }
                .onFailure { e ->
                    _uiState.update {
                        it.copy(isLoading = false, error = e.asMetaRouteError())
                    }
                }
            creditsDeferred.await()
                .onSuccess { list ->
                    enrichmentManager.clear()
                    // Each enriched item replaces the filmography entry with the same id; entries
                    // without a match stay as they are.
                    enrichmentManager.startEnrichment("person_$personId", list, this) { item ->
                        _uiState.update { s -> s.copy(filmography = s.filmography.map { if (it.id == item.id) item else it }) }
                    }
                    _uiState.update { s ->
                        val dept = s.person?.knownFor?.takeIf { it.isNotBlank() } ?: s.department
                        s.copy(filmography = list, department = dept)
                    }
                }
        }
    }

    /** Loads the last person again, the error cleared. */
    fun retry() {
        val personId = lastPersonId ?: return
        // If the same person is already loaded, load() returns at once, so this only clears the
        // error.
        _uiState.update { it.copy(error = null) }
        load(personId)
    }

    fun dismissError() = _uiState.update { it.copy(error = null) }

    /** Shows the credits of [department] only; null shows all. */
    fun selectDepartment(department: String?) = _uiState.update { it.copy(department = department) }
}

/**
 * A failed meta-route fetch as the screen shows it: the transport's "HTTP 404 for <url>" gives
 * HttpError(404), any other failure NetworkError.
 */
internal fun Throwable.asMetaRouteError(): AddOnError {
    val text = message
    return if (text != null && text.startsWith("HTTP ")) {
        // A message like "HTTP abc" has no numeric code and gives HttpError(0); a null message
        // gives NetworkError(null).
        AddOnError.HttpError(text.removePrefix("HTTP ").substringBefore(' ').toIntOrNull() ?: 0)
    } else {
        AddOnError.NetworkError(text)
    }
}
