/*
 * Turns one untyped argument into a state change on one of two receivers, with an integer id
 * picking the target. Ids 0 to 13, 23 to 28 and any unlisted id copy the value into one settings
 * field through SettingsViewModel.updateSettings. Ids 14 to 22 handle ProfileWizard input: they
 * edit its draft and advance its step through compare-and-set retry loops on its _state, and each
 * acts only on the step it expects. The companion maps ids to the name and JVM signature handed to
 * the FunctionReferenceImpl base, so those tables and invoke must agree id for id.
 */
package app.selvivia.androidtv.ui.screens

import app.selvivia.androidtv.domain.model.StatusLinePosition
import app.selvivia.androidtv.ui.profilewizard.ProfileWizard
import app.selvivia.androidtv.ui.profilewizard.WizardStep
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound one-argument reference whose behaviour is chosen by [classId]: player setting
 * toggles on [SettingsViewModel] and the input handlers of the [ProfileWizard].
 */
class PlayerScreenSettingsReference : FunctionReferenceImpl, (Any?) -> Unit {
    /**
     * Picks the branch of invoke. It is fixed at construction, and the SettingsViewModel
     * constructor also passes it to nameOf and signatureOf.
     */
    val classId: Int

    /**
     * Passes every reference detail straight to the base, with the caller supplying name and
     * signature. It is the only constructor here that can bind a ProfileWizard receiver, which ids
     * 14 to 22 need.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        classId: Int,
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.classId = classId
    }

    /**
     * Binds a SettingsViewModel with arity 1 and flags 0, and derives name and signature from
     * classId. Example: classId 6 yields setStreamFallbackDelay with (I)V, and invoke then narrows
     * its argument with toInt.
     */
    constructor(model: SettingsViewModel, classId: Int) :
        super(1, model, SettingsViewModel::class.java, nameOf(classId), signatureOf(classId), 0) {
        this.classId = classId
    }

    companion object {
        /**
         * Must stay in step with signatureOf and with the branches of invoke. Every id not listed
         * here gets the removeAfterDays name, matching the fallback branch of invoke.
         */
        private fun nameOf(classId: Int): String {
            return when (classId) {
                1 -> "setBingeWatching"
                2 -> "setStillWatchingThreshold"
                3 -> "setNextVideoPopupDuration"
                4 -> "setSkipIntroEnabled"
                5 -> "setStreamFallbackEnabled"
                6 -> "setStreamFallbackDelay"
                7 -> "setTrickplayEnabled"
                8 -> "setShowLogoInPlayer"
                9 -> "setPlayerShowCurrentTime"
                10 -> "setPlayerShowEndTime"
                11 -> "setShowContentAdvisory"
                12 -> "setPlayerStatusLine"
                13 -> "setDimWhitesInHdr"
                0 -> "setSeekConfirmEnabled"
                23 -> "setHidePosterText"
                24 -> "setEpgEnabled"
                25 -> "setNavShowTmdb"
                26 -> "setEpgInHomeContinueRow"
                27 -> "setNavShowSearch"
                28 -> "setSwitchHintMs"
                else -> "setRemoveAfterDays"
            }
        }

        /**
         * Gives the JVM descriptor for each id: (Z)V for a Boolean setter, (I)V for an Int setter,
         * and a class descriptor for the StatusLinePosition setter. Its id set and fallback mirror
         * nameOf.
         */
        private fun signatureOf(classId: Int): String {
            return when (classId) {
                1 -> "setBingeWatching(Z)V"
                2 -> "setStillWatchingThreshold(I)V"
                3 -> "setNextVideoPopupDuration(I)V"
                4 -> "setSkipIntroEnabled(Z)V"
                5 -> "setStreamFallbackEnabled(Z)V"
                6 -> "setStreamFallbackDelay(I)V"
                7 -> "setTrickplayEnabled(Z)V"
                8 -> "setShowLogoInPlayer(Z)V"
                9 -> "setPlayerShowCurrentTime(Z)V"
                10 -> "setPlayerShowEndTime(Z)V"
                11 -> "setShowContentAdvisory(Z)V"
                // An object parameter uses the L...; form with slash-separated package names.
                12 -> "setPlayerStatusLine(Lapp/selvivia/androidtv/domain/model/StatusLinePosition;)V"
                13 -> "setDimWhitesInHdr(Z)V"
                0 -> "setSeekConfirmEnabled(Z)V"
                23 -> "setHidePosterText(Z)V"
                24 -> "setEpgEnabled(Z)V"
                25 -> "setNavShowTmdb(Z)V"
                26 -> "setEpgInHomeContinueRow(Z)V"
                27 -> "setNavShowSearch(Z)V"
                28 -> "setSwitchHintMs(I)V"
                else -> "setRemoveAfterDays(I)V"
            }
        }
    }

    /**
     * Casts p1 to the type the chosen branch expects, so a wrong type, or null where a non-null
     * type is cast, throws before any state changes. Settings branches hand a copy lambda to
     * updateSettings. Wizard branches leave the state as it is unless its step is the one the
     * branch handles.
     */
    override fun invoke(p1: Any?) {
        when (classId) {
            0 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                // The lambda receives the current settings and returns a copy with only
                // seekConfirmEnabled changed; every other field is kept.
                viewModel.updateSettings { it.copy(seekConfirmEnabled = value) }
            }
            1 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(bingeWatching = value) }
            }
            2 -> {
                // Accepts any Number and narrows it. An Int 30 stays 30, a Long 5000 becomes 5000,
                // and a Double 2.7 truncates to 2.
                val value = (p1 as Number).toInt()
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(stillWatchingThresholdMinutes = value) }
            }
            3 -> {
                val value = (p1 as Number).toInt()
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(nextVideoPopupDurationSeconds = value) }
            }
            4 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(skipIntroEnabled = value) }
            }
            5 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(streamFallbackEnabled = value) }
            }
            6 -> {
                val value = (p1 as Number).toInt()
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(streamFallbackDelayMs = value) }
            }
            7 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(trickplayEnabled = value) }
            }
            8 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(showLogoInPlayer = value) }
            }
            9 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(playerShowCurrentTime = value) }
            }
            10 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(playerShowEndTime = value) }
            }
            11 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(showContentAdvisory = value) }
            }
            12 -> {
                // This is the only branch that takes an enum value; the cast needs a
                // StatusLinePosition, which matches the descriptor in signatureOf.
                val value = p1 as StatusLinePosition
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(playerStatusLine = value) }
            }
            13 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(dimWhitesInHdr = value) }
            }
            // Wizard ids read receiver as a ProfileWizard, so this branch needs a reference built
            // through the general constructor.
            14 -> {
                val value = p1 as Boolean
                val wizard = receiver as ProfileWizard
                // Reads, computes, then calls compareAndSet. If another writer changed _state
                // between the read and the swap, compareAndSet fails and the update is recomputed
                // from the fresh value, so a concurrent change is not overwritten.
                while (true) {
                    val oldValue = wizard._state.value
                    // Outside the ContentFilters step the old value is written back. That swap
                    // succeeds without changing anything and ends the loop.
                    val update = if (oldValue.step != WizardStep.ContentFilters) oldValue else {
                        val draft = oldValue.draft
                        val filters = draft.filters
                        // With no filters in the draft there is nothing to toggle, so the state
                        // stays as it is.
                        if (filters != null) {
                            // Three nested copies change only tmdbVerified inside ageFilter; the
                            // rest of filters, draft and state are kept.
                            oldValue.copy(
                                draft = draft.copy(
                                    filters = filters.copy(ageFilter = filters.ageFilter.copy(tmdbVerified = value)),
                                ),
                            )
                        } else {
                            oldValue
                        }
                    }
                    // MutableStateFlow.compareAndSet compares by equals, so the loop ends as soon
                    // as the state still equals the value that was read.
                    if (wizard._state.compareAndSet(oldValue, update)) break
                }
            }
            15 -> {
                val value = p1 as Boolean
                val wizard = receiver as ProfileWizard
                while (true) {
                    val oldValue = wizard._state.value
                    val update = if (oldValue.step != WizardStep.ContentFilters) oldValue else {
                        val draft = oldValue.draft
                        val filters = draft.filters
                        if (filters != null) {
                            // Uses the same step and null-filters guard as id 14, but sets
                            // favoritesVisible.
                            oldValue.copy(draft = draft.copy(filters = filters.copy(favoritesVisible = value)))
                        } else {
                            oldValue
                        }
                    }
                    if (wizard._state.compareAndSet(oldValue, update)) break
                }
            }
            16 -> {
                val value = p1 as Boolean
                val wizard = receiver as ProfileWizard
                while (true) {
                    val oldValue = wizard._state.value
                    val update = if (oldValue.step != WizardStep.ContentFilters) oldValue else {
                        val draft = oldValue.draft
                        val filters = draft.filters
                        if (filters != null) {
                            // Uses the same guard again, this time setting settingsVisible.
                            oldValue.copy(draft = draft.copy(filters = filters.copy(settingsVisible = value)))
                        } else {
                            oldValue
                        }
                    }
                    if (wizard._state.compareAndSet(oldValue, update)) break
                }
            }
            17 -> {
                // The value is nullable here, and null is stored in addonsFromProfileId as given.
                val value = p1 as String?
                val wizard = receiver as ProfileWizard
                while (true) {
                    val oldValue = wizard._state.value
                    val update = if (oldValue.step != WizardStep.Addons) oldValue else {
                        val updatedDraft = oldValue.draft.copy(addonsFromProfileId = value)
                        // Choosing addons also moves the wizard from Addons to Name in the same
                        // swap.
                        oldValue.copy(step = WizardStep.Name, draft = updatedDraft)
                    }
                    if (wizard._state.compareAndSet(oldValue, update)) break
                }
            }
            18 -> {
                val value = p1 as String
                val wizard = receiver as ProfileWizard
                // The step and pinFirstEntry are read once from this snapshot. The loops below
                // copy whatever state is current but do not check the step again.
                val current = wizard._state.value
                if (current.step == WizardStep.PinEntry) {
                    val pinFirstEntry = current.pinFirstEntry
                    // Example: entering 1234 stores it as the first entry. Entering 1234 again
                    // matches, saves the pin and moves on. Entering 1243 instead clears the first
                    // entry and sets showPinMismatch.
                    if (pinFirstEntry == null) {
                        // First entry: keep it and wait for the confirmation entry
                        while (true) {
                            val oldValue = wizard._state.value
                            // Clearing showPinMismatch hides a flag left by an earlier mismatch
                            // once a new first entry starts.
                            val update = oldValue.copy(pinFirstEntry = value, showPinMismatch = false)
                            if (wizard._state.compareAndSet(oldValue, update)) break
                        }
                    } else if (pinFirstEntry != value) {
                        // Confirmation differs: start over and flag the mismatch
                        while (true) {
                            val oldValue = wizard._state.value
                            val update = oldValue.copy(pinFirstEntry = null, showPinMismatch = true)
                            if (wizard._state.compareAndSet(oldValue, update)) break
                        }
                    } else {
                        while (true) {
                            val oldValue = wizard._state.value
                            // A match stores the pin in the draft, clears pinFirstEntry and
                            // advances to EmailQuestion; showPinMismatch is not touched here.
                            val updatedDraft = oldValue.draft.copy(pin = value)
                            val update = oldValue.copy(
                                step = WizardStep.EmailQuestion,
                                draft = updatedDraft,
                                pinFirstEntry = null,
                            )
                            if (wizard._state.compareAndSet(oldValue, update)) break
                        }
                    }
                }
            }
            19 -> {
                val value = p1 as String
                val wizard = receiver as ProfileWizard
                while (true) {
                    val oldValue = wizard._state.value
                    val update = if (oldValue.step != WizardStep.EmailEntry) oldValue else {
                        // Stores the raw text and clears showInvalidEmail. The step does not
                        // change, so entry can continue.
                        oldValue.copy(draft = oldValue.draft.copy(email = value), showInvalidEmail = false)
                    }
                    if (wizard._state.compareAndSet(oldValue, update)) break
                }
            }
            20 -> {
                val value = p1 as String
                val wizard = receiver as ProfileWizard
                while (true) {
                    val oldValue = wizard._state.value
                    // Name edits stay on the Name step; only the draft's name is replaced.
                    val update = if (oldValue.step != WizardStep.Name) oldValue else {
                        val updatedDraft = oldValue.draft.copy(name = value)
                        oldValue.copy(draft = updatedDraft)
                    }
                    if (wizard._state.compareAndSet(oldValue, update)) break
                }
            }
            21 -> {
                val value = p1 as String
                val wizard = receiver as ProfileWizard
                while (true) {
                    val oldValue = wizard._state.value
                    val update = if (oldValue.step != WizardStep.Avatar) oldValue else {
                        val updatedDraft = oldValue.draft.copy(avatarKey = value)
                        // Choosing an avatar moves the wizard from Avatar to Color.
                        oldValue.copy(step = WizardStep.Color, draft = updatedDraft)
                    }
                    if (wizard._state.compareAndSet(oldValue, update)) break
                }
            }
            22 -> {
                // The colour can arrive as any Number and is converted to Long; an Int becomes the
                // same Long value.
                val value = (p1 as Number).toLong()
                val wizard = receiver as ProfileWizard
                while (true) {
                    val oldValue = wizard._state.value
                    val update = if (oldValue.step != WizardStep.Color) oldValue else {
                        val updatedDraft = oldValue.draft.copy(accentColor = value)
                        // Picking a colour advances to ContentFilters, the step where ids 14 to 16
                        // apply.
                        oldValue.copy(step = WizardStep.ContentFilters, draft = updatedDraft)
                    }
                    if (wizard._state.compareAndSet(oldValue, update)) break
                }
                // Checked after the loop, so loadFilters runs whenever the step ends up at
                // ContentFilters, including a call made while already there. It always follows the
                // state change and never precedes it.
                if (wizard._state.value.step == WizardStep.ContentFilters) {
                    wizard.loadFilters()
                }
            }
            // The settings ids resume here, and each of 23 to 28 has its own nameOf entry.
            23 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(hidePosterText = value) }
            }
            24 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(epgEnabled = value) }
            }
            25 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(navShowTmdb = value) }
            }
            26 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(epgInHomeContinueRow = value) }
            }
            27 -> {
                val value = p1 as Boolean
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(navShowSearch = value) }
            }
            // Same narrowing as the other Int settings; a Long 1500 becomes 1500.
            28 -> {
                val value = (p1 as Number).toInt()
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(switchHintMs = value) }
            }
            else -> {
                // Any id with no branch, whether negative or above 28, lands here and sets
                // removeAfterDays. This matches the name nameOf gives those ids.
                val value = (p1 as Number).toInt()
                val viewModel = receiver as SettingsViewModel
                viewModel.updateSettings { it.copy(removeAfterDays = value) }
            }
        }
    }
}
