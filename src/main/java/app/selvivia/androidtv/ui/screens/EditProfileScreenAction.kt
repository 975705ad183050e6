/*
 * Builds no-argument click handlers for the profile screens. Each constructor records which branch
 * invoke runs, plus the state and callbacks that branch reads or writes.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.model.Profile

// Two click handlers in one class: classId 0 saves the name, classId 1 selects a profile or asks for its PIN.
internal class EditProfileScreenAction : () -> Unit {
    private val classId: Int
    private val isEditingName: MutableState<Any?>
    private val profile: Profile
    /**
     * Stored without its parameter type so that both constructors fit. Invoke casts it back to the
     * type its own branch expects.
     */
    private val onUpdateProfile: Function1<*, Unit>
    private val name: MutableState<Any?>
    private val onBack: () -> Unit

    constructor(isEditingName: MutableState<Any?>, profile: Profile, onUpdateProfile: (Profile) -> Unit, name: MutableState<Any?>, onBack: () -> Unit) {
        classId = 0
        this.isEditingName = isEditingName
        this.profile = profile
        this.onUpdateProfile = onUpdateProfile
        this.name = name
        this.onBack = onBack
    }

    /**
     * In this form the state holders serve as targets. When the profile has a PIN, isEditingName
     * receives the profile and name is set to null.
     */
    constructor(profile: Profile, onUpdateProfile: (String) -> Unit, onBack: () -> Unit, isEditingName: MutableState<Any?>, name: MutableState<Any?>) {
        classId = 1
        this.profile = profile
        this.onUpdateProfile = onUpdateProfile
        this.onBack = onBack
        this.isEditingName = isEditingName
        this.name = name
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (classId) {
            0 -> {
                // The state must hold a Boolean here, or the cast throws. Both paths save the name
                // first; then one leaves edit mode and the other goes back.
                if (isEditingName.value as Boolean) {
                    saveName(profile, onUpdateProfile as (Profile) -> Unit, name)
                    isEditingName.value = false
                } else {
                    saveName(profile, onUpdateProfile as (Profile) -> Unit, name)
                    onBack.invoke()
                }
            }
            else -> {
                if (profile.hasPinSet) {
                    isEditingName.value = profile
                    name.value = null
                } else {
                    (onUpdateProfile as (String) -> Unit).invoke(profile.id)
                    onBack.invoke()
                }
            }
        }
    }
}
