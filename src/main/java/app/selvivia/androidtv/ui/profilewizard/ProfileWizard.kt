package app.selvivia.androidtv.ui.profilewizard

import app.selvivia.androidtv.network.ContentFilterOptions
import app.selvivia.androidtv.network.ContentFiltersUpdate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Profile creation wizard state. Takes its coroutine scope at construction
 * rather than owning it.
 */
internal class ProfileWizard  (
    private val scope: CoroutineScope,
    showAddons: Boolean,
    private val createProfile: suspend (ProfileDraft) -> Unit,
    private val loadFilterDefaults: suspend CoroutineScope.() -> Unit,
) {
    /**
     * The first step is Addons only when showAddons is set, otherwise Name, matching the order in
     * questions.
     */
    private val _state = MutableStateFlow(
        ProfileWizardUiState(
            step = if (showAddons) WizardStep.Addons else WizardStep.Name,
            draft = ProfileDraft(
                profileKey = generateShortId(),
                copyAddonsFromProfileId = null,
                name = "",
                avatarKey = null,
                avatarColor = null,
                pin = null,
                filterDefaults = null,
                filters = null,
                filterWrites = null,
                recoveryEmail = null,
            ),
            showAddons = showAddons,
            filterOptions = ContentFilterOptions(),
            filtersError = null,
            pinFirstEntry = null,
            pinMismatch = false,
            emailInvalid = false,
            creating = false,
            createError = null,
            created = null,
            createAttempted = false,
        )
    )
    val state: StateFlow<ProfileWizardUiState> = _state

    // Guards against starting a second filter load while one is in flight.
    private var loadingFilters = false

    /**
     * Starts a one-off load of the content filter defaults unless one is
     * running or the filters are already loaded; clears any earlier load error.
     */
    fun loadFilters() {
        // A non-null draft.filters counts as loaded, so no further load starts once it is set.
        if (loadingFilters || state.value.draft.filters != null) return
        loadingFilters = true
        _state.update { it.copy(filtersError = null) }
        // Runs in the supplied scope; loadFilters returns before the load finishes.
        scope.launch { loadFilterDefaults() }
    }

    fun create() {
        // Ignored while a create is in flight, so repeated presses start only one.
        if (state.value.creating) return
        val draft = state.value.draft
        // Only filter fields that differ from the loaded defaults, or that an
        // earlier write already set, are written.
        val filters = draft.filters
        val defaults = draft.filterDefaults
        val filterWrites = if (filters != null && defaults != null) {
            val previous = draft.filterWrites
            val previousUpdate = previous?.update
            // Languages and genres compare as sets: [en, de] against defaults [de, en] counts as
            // unchanged. An update whose fields are all null becomes null.
            FilterWrites(
                ageFilter = filters.ageFilter.takeIf {
                    // A field written by an earlier create stays written even when back at its
                    // default. Example: digitalOnly default false, set true and created, then set
                    // false and created again, sends false.
                    it.displayBucket != defaults.ageFilter.displayBucket ||
                        it.includeUnrated != defaults.ageFilter.includeUnrated ||
                        previous?.ageFilter != null
                },
                update = ContentFiltersUpdate(
                    digitalOnly = filters.digitalOnly.takeIf { it != defaults.digitalOnly || previousUpdate?.digitalOnly != null },
                    languages = filters.languages.takeIf { it.toSet() != defaults.languages.toSet() || previousUpdate?.languages != null },
                    excludedGenres = filters.excludedGenres.takeIf { it.toSet() != defaults.excludedGenres.toSet() || previousUpdate?.excludedGenres != null },
                    hideErotic = filters.hideErotic.takeIf { it != defaults.hideErotic || previousUpdate?.hideErotic != null },
                ).takeIf { update -> update != ContentFiltersUpdate() },
            )
        } else {
            // Without both filters and defaults, any earlier writes are kept unchanged.
            draft.filterWrites
        }
        // Stored in the draft so a later create sees these writes as previous.
        val createDraft = draft.copy(filterWrites = filterWrites)
        // The state is set to creating before the launch, so the guard above stops a second call
        // at once.
        _state.update {
            it.copy(
                step = WizardStep.Creating,
                pinFirstEntry = null,
                pinMismatch = false,
                creating = true,
                createError = null,
                createAttempted = true,
                draft = createDraft,
            )
        }
        // Receives the snapshot built here, not whatever the state holds later.
        scope.launch { createProfile(createDraft) }
    }
}
