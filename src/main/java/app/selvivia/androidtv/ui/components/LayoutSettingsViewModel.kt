/*
 * Saves a layout choice for a screen or a hub. Each save marks the state Pending, reads the active
 * profile and device token, calls the matching backend update, and only on success writes the view
 * type into the stored catalog definitions, runs the caller's callback and reports Saved. Backend
 * and network failures both become Error with readable text, which the drawer observes through
 * state.
 */
package app.selvivia.androidtv.ui.components

import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.CatalogViewTypeUpdate
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.data.catalogDefinitionDataStore
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.apiErrorText
import app.selvivia.androidtv.network.updateHub
import app.selvivia.androidtv.network.updateScreen
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Saves a screen's or hub's layout on the backend, then in the stored catalog definitions. */
class LayoutSettingsViewModel(
    private val backendHttpClient: BackendHttpClient,
    private val settingsRepository: UserSettingsRepositoryImpl,
    private val catalogRepository: CatalogRepositoryImpl,
) : ViewModel() {
    sealed interface State {
        data object Idle : State
        data class Pending(val value: String) : State
        data object Saved : State
        data class Error(val message: String) : State
    }

    val _state = MutableStateFlow<State>(State.Idle)
    val state: StateFlow<State> = _state

    /**
     * Started eagerly, it holds null until the repository first emits.
     */
    val activeProfile: StateFlow<Profile?> =
        settingsRepository.activeProfile.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun saveScreenLayout(screenId: Int, viewType: String, onLayoutChanged: (() -> Unit)?) =
        save(screenId, viewType, 0, onLayoutChanged)

    fun saveHubLayout(hubId: Int, viewType: String, onLayoutChanged: (() -> Unit)?) =
        save(hubId, viewType, 1, onLayoutChanged)

    /**
     * classId 0 picks the screen endpoint and any other value the hub one, and the same value goes
     * on to CatalogViewTypeUpdate. Each call launches its own coroutine, so with two quick saves
     * the last to finish sets the state.
     */
    private fun save(id: Int, viewType: String, classId: Int, onLayoutChanged: (() -> Unit)?) {
        viewModelScope.launch {
            _state.value = State.Pending(viewType)
            val profile = settingsRepository.activeProfile.first()
            val token = settingsRepository.deviceToken.first()
            // Both values are read once; either one missing ends the save before any network call,
            // leaving stored definitions unchanged.
            if (profile == null || token == null) {
                _state.value = State.Error("Not signed in")
                return@launch
            }
            val result =
                if (classId == 0) backendHttpClient.updateScreen(token, profile.profileKey, id, viewType)
                else backendHttpClient.updateHub(token, profile.profileKey, id, viewType)
            _state.value = when (result) {
                is ApiResult.Success -> {
                    // The local store changes only after the backend accepted, and onLayoutChanged
                    // runs after that edit completes, so a reload started in the callback reads
                    // the new view type.
                    catalogRepository.context.catalogDefinitionDataStore.edit {
                        CatalogViewTypeUpdate(catalogRepository, profile.id, id, viewType, classId).invoke(it)
                    }
                    onLayoutChanged?.invoke()
                    State.Saved
                }
                is ApiResult.HttpError -> State.Error(apiErrorText(result.body, result.code))
                is ApiResult.NetworkError -> State.Error(result.message)
            }
        }
    }
}
