package app.selvivia.androidtv.ui.profilewizard

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.ContentFilterOptions

/**
 * An immutable snapshot published through ProfileWizard.state. Its questions list is rebuilt on
 * every read. With showAddons false it has six steps starting at Name; with it set, seven starting
 * at Addons.
 */
data class ProfileWizardUiState(
    val step: WizardStep,
    val draft: ProfileDraft,
    val showAddons: Boolean,
    val filterOptions: ContentFilterOptions,
    /** Error from loading the content filter defaults, if any; cleared when
     *  [ProfileWizard.loadFilters] starts a load. */
    val filtersError: String?,
    val pinFirstEntry: String?,
    val pinMismatch: Boolean,
    val emailInvalid: Boolean,
    val creating: Boolean,
    val createError: Throwable?,
    val created: Profile?,
    /** Whether creating the profile has been started. */
    val createAttempted: Boolean,
    /** Whether yes on the content-filters question opened the filter editor. */
    val filtersOpen: Boolean = false,
) {
    /**
     * Active questions in order; the Addons step is included only when
     * [showAddons] is set.
     */
    val questions: List<WizardStep>
        get() = listOf(
            if (showAddons) WizardStep.Addons else null,
            WizardStep.Name,
            WizardStep.Avatar,
            WizardStep.Color,
            WizardStep.ContentFilters,
            WizardStep.PinQuestion,
            WizardStep.EmailQuestion,
        ).filterNotNull()
}
