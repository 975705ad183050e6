package app.selvivia.androidtv.ui.profilewizard

import app.selvivia.androidtv.domain.model.AgeBucket
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.displayBucket
import app.selvivia.androidtv.domain.model.withBucket
import app.selvivia.androidtv.network.ContentFilterOptions
import app.selvivia.androidtv.network.ContentFiltersState
import app.selvivia.androidtv.network.ContentFiltersUpdate
import app.selvivia.androidtv.network.isGenreOn
import app.selvivia.androidtv.ui.components.PIN_LENGTH
import app.selvivia.androidtv.utils.generateShortId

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
    private val createProfile: suspend (ProfileDraft) -> Profile,
    private val loadFilterDefaults: suspend () -> ContentFiltersState,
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
        scope.launch {
            // The loaded defaults are also the starting filters; their options fill the pickers.
            val result = runCatching { loadFilterDefaults() }
            loadingFilters = false
            _state.update { current ->
                result.fold(
                    { defaults ->
                        current.copy(
                            draft = current.draft.copy(filterDefaults = defaults, filters = defaults),
                            filterOptions = defaults.options ?: current.filterOptions,
                        )
                    },
                    { error -> current.copy(filtersError = error.message ?: error.toString()) },
                )
            }
        }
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
        scope.launch {
            val result = runCatching { createProfile(createDraft) }
            _state.update { current ->
                result.fold(
                    { profile -> current.copy(step = WizardStep.Finish, creating = false, created = profile) },
                    { error -> current.copy(creating = false, createError = error) },
                )
            }
        }
    }

    /** Addons step: the new profile copies [profile]'s addons; the wizard goes on to Name. */
    fun copyAddonsFrom(profile: Profile) = _state.update {
        if (it.step != WizardStep.Addons) it
        else it.copy(step = WizardStep.Name, draft = it.draft.copy(copyAddonsFromProfileId = profile.id))
    }

    fun setName(name: String) = _state.update {
        if (it.step != WizardStep.Name) it else it.copy(draft = it.draft.copy(name = name))
    }

    /**
     * Submits the text step. Name: a name that is blank after trimming keeps the wizard at Name,
     * otherwise it is stored trimmed and the avatar comes next. E-mail: an address that is not
     * valid is flagged and nothing is created; a valid one is stored normalised and the profile
     * is created.
     */
    fun next() {
        when (state.value.step) {
            WizardStep.Name -> _state.update {
                val name = it.draft.name.trim()
                if (it.step != WizardStep.Name || name.isEmpty()) it
                else it.copy(step = WizardStep.Avatar, draft = it.draft.copy(name = name))
            }
            WizardStep.EmailEntry -> {
                val normalized = normalizedRecoveryEmail(state.value.draft.recoveryEmail ?: "")
                if (normalized == null) {
                    _state.update { it.copy(emailInvalid = true) }
                } else {
                    _state.update { it.copy(draft = it.draft.copy(recoveryEmail = normalized)) }
                    create()
                }
            }
            else -> Unit
        }
    }

    /** Picking an avatar also moves to the Color step. */
    fun setAvatar(key: String) = _state.update {
        if (it.step != WizardStep.Avatar) it
        else it.copy(step = WizardStep.Color, draft = it.draft.copy(avatarKey = key))
    }

    /** Picking a colour moves to the content filters, which start loading. */
    fun setColor(color: Long) {
        _state.update {
            if (it.step != WizardStep.Color) it
            else it.copy(step = WizardStep.ContentFilters, draft = it.draft.copy(avatarColor = color))
        }
        if (state.value.step == WizardStep.ContentFilters) loadFilters()
    }

    /** Filter editor: [edit] changes the draft's filters once the defaults are loaded; create writes them. */
    private fun editFilters(edit: (ContentFiltersState) -> ContentFiltersState) = _state.update {
        val filters = it.draft.filters
        if (it.step != WizardStep.ContentFilters || filters == null) it else it.copy(draft = it.draft.copy(filters = edit(filters)))
    }

    fun setAgeBucket(bucket: AgeBucket) = editFilters { it.copy(ageFilter = it.ageFilter.withBucket(bucket)) }

    fun setIncludeUnrated(include: Boolean) = editFilters { it.copy(ageFilter = it.ageFilter.copy(includeUnrated = include)) }

    fun setHideErotic(hide: Boolean) = editFilters { it.copy(hideErotic = hide) }

    fun setDigitalOnly(only: Boolean) = editFilters { it.copy(digitalOnly = only) }

    /** Adds [code] to the shown original languages, or takes it out. */
    fun toggleLanguage(code: String, on: Boolean) =
        editFilters { it.copy(languages = if (on) (it.languages + code).distinct() else it.languages - code) }

    /** No language picked: titles in any language are shown. */
    fun clearLanguages() = editFilters { it.copy(languages = emptyList()) }

    /** Hides [genre] when it is shown, shows it again when hidden. */
    fun toggleGenre(genre: String) = editFilters {
        val excluded = it.excludedGenres
        it.copy(excludedGenres = if (isGenreOn(listOf(genre), excluded)) (excluded + genre).distinct() else excluded - genre)
    }

    /** The editor's retry row after a failed load of the defaults. */
    fun retryFilters() = loadFilters()

    /**
     * Answers the question step. Content filters: see below. PIN: yes goes to PIN entry, no clears any PIN and asks for the
     * e-mail. E-mail: yes goes to e-mail entry, no clears the e-mail and creates the profile.
     */
    fun answer(yes: Boolean) {
        when (state.value.step) {
            WizardStep.PinQuestion -> _state.update {
                if (it.step != WizardStep.PinQuestion) it
                else if (yes) it.copy(step = WizardStep.PinEntry, pinFirstEntry = null, pinMismatch = false)
                else it.copy(step = WizardStep.EmailQuestion, draft = it.draft.copy(pin = null))
            }
            // Content filters: yes opens the filter editor, which shows the defaults once loaded.
            // No (Continue, on the question or in the editor) goes on to the PIN question once the
            // defaults are loaded; until then (or after a failed load) it starts the load again.
            WizardStep.ContentFilters -> if (yes) {
                _state.update { if (it.step == WizardStep.ContentFilters) it.copy(filtersOpen = true) else it }
                loadFilters()
            } else if (state.value.draft.filters == null) loadFilters() else _state.update {
                if (it.step == WizardStep.ContentFilters && it.draft.filters != null) it.copy(step = WizardStep.PinQuestion) else it
            }
            WizardStep.EmailQuestion -> if (yes) {
                _state.update {
                    if (it.step != WizardStep.EmailQuestion) it
                    else it.copy(step = WizardStep.EmailEntry, emailInvalid = false)
                }
            } else {
                _state.update {
                    if (it.step != WizardStep.EmailQuestion) it
                    else it.copy(draft = it.draft.copy(recoveryEmail = null))
                }
                if (state.value.step == WizardStep.EmailQuestion) create()
            }
            else -> Unit
        }
    }

    /**
     * PIN entry: the pad reports every digit; a full PIN is the first entry, then its
     * confirmation. A confirmation that differs starts over with the mismatch shown; a matching
     * one stores the PIN and goes on to the e-mail question.
     */
    fun enterPin(pin: String) {
        val current = state.value
        if (current.step != WizardStep.PinEntry || pin.length < PIN_LENGTH) return
        val first = current.pinFirstEntry
        _state.update {
            when {
                first == null -> it.copy(pinFirstEntry = pin, pinMismatch = false)
                first != pin -> it.copy(pinFirstEntry = null, pinMismatch = true)
                else -> it.copy(step = WizardStep.EmailQuestion, draft = it.draft.copy(pin = pin), pinFirstEntry = null)
            }
        }
    }

    /** Editing the e-mail also clears the invalid-e-mail flag. */
    fun setEmail(email: String) = _state.update {
        if (it.step != WizardStep.EmailEntry) it
        else it.copy(draft = it.draft.copy(recoveryEmail = email), emailInvalid = false)
    }

    /** Retries creation only after a failed attempt at the Creating step. */
    fun retry() {
        val current = state.value
        if (current.step == WizardStep.Creating && current.createError != null) create()
    }
}
