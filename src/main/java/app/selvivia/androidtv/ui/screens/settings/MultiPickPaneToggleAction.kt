/*
 * Click handlers for multi-select rows: one passes the option and the opposite of its current
 * state to a callback, the other applies that toggle to the profile wizard's language filters.
 */
package app.selvivia.androidtv.ui.screens.settings

import app.selvivia.androidtv.ui.profilewizard.ProfileWizard
import app.selvivia.androidtv.ui.profilewizard.WizardStep

// Reports the option with its selection flipped.
internal class MultiPickPaneToggleAction(private val onToggle: (PickerOption, Boolean) -> Unit, private val option: PickerOption, private val selected: Boolean) : Function0<Unit> {
    override operator fun invoke() {
        onToggle(option, !this.selected)
    }
}

// Adds or removes the option's language code in the wizard's content filters
// while the wizard is on the content-filters step.
internal class ProfileWizardLanguageToggleAction(private val wizard: ProfileWizard, private val option: PickerOption, private val selected: Boolean) : Function0<Unit> {
    override operator fun invoke() {
        val code = option.id
        val stateFlow = wizard._state
        // Builds next from one snapshot and retries when the state changed before compareAndSet;
        // off the ContentFilters step, or with null filters, next stays equal to current and
        // nothing changes.
        do {
            val current = stateFlow.value
            var next = current
            if (current.step == WizardStep.ContentFilters) {
                val draft = current.draft
                val filters = draft.filters
                if (filters != null) {
                    val languages = filters.languages
                    // selected is the state before the click: with [en, de], an unselected fr
                    // gives [en, de, fr] and a selected de gives [en]; distinct stops duplicates
                    // on re-add, and minus drops only the first match.
                    next = current.copy(
                        draft = draft.copy(
                            filters = filters.copy(
                                languages = if (!selected) (languages + code).distinct() else languages - code
                            )
                        )
                    )
                }
            }
        } while (!stateFlow.compareAndSet(current, next))
    }
}
