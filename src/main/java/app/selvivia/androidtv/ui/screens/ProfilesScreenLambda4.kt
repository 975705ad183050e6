/*
 * Checks an entered key against the profile's key before going on to verification. A match sets
 * the checking flag, clears any error and calls verifyProfile with a ProfilesScreenLambda23 that
 * applies the result. A mismatch only sets mismatchText as the error and never calls
 * verifyProfile. The two classId branches differ only in the variant number they pass to
 * ProfilesScreenLambda23.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.model.Profile

import java.util.Locale

// Compares the entered key with the profile key (case-insensitive) before verifying the profile.
class ProfilesScreenLambda4(
    private val profile: Profile,
    private val verifyProfile: (String, (Boolean) -> Unit) -> Any?,
    private val mismatchText: String,
    private val checkingState: MutableState<Any?>,
    private val errorState: MutableState<Any?>,
    private val onSelect: (String) -> Any?,
    private val afterSelect: (String) -> Any?,
    private val failureText: String,
    private val dialogState: MutableState<Any?>,
    private val pendingState: MutableState<Any?>,
    private val selectionState: MutableState<Any?>,
    private val classId: Int
) : (String) -> Unit {
    /**
     * enteredKey is compared in full: there is no trimming, so surrounding spaces cause a
     * mismatch.
     */
    override fun invoke(enteredKey: String) {
        when (classId) {
            0x0 -> {
                // Locale.ROOT gives the same lowercase mapping on every device, so the comparison
                // does not depend on the user's language setting.
                val locale = Locale.ROOT
                val entered = enteredKey.lowercase(locale)
                val expected = profile.profileKey.lowercase(locale)
                // Example: an entered "AbC12" and a profile key "abc12" both become "abc12", so
                // they match.
                if (entered == expected) {
                    // The checking flag is set and the error cleared before verifyProfile is
                    // called, so an immediate callback still sees a consistent state.
                    checkingState.value = true
                    errorState.value = null
                    val id = profile.id
                    // The result handler receives every state it has to reset, so this object
                    // keeps nothing after handing off.
                    val onVerified = ProfilesScreenLambda23(
                        onSelect,
                        profile,
                        afterSelect,
                        failureText,
                        checkingState,
                        dialogState,
                        pendingState,
                        selectionState,
                        errorState,
                        0
                    )
                    // verifyProfile is given the profile id, not the key that was just compared.
                    verifyProfile(id, onVerified)
                } else {
                    // A mismatch leaves the checking flag unchanged and does not call
                    // verifyProfile.
                    errorState.value = mismatchText
                }
            }
            else -> {
                // This branch is the same as variant 0, except that it creates
                // ProfilesScreenLambda23 as variant 1.
                val locale = Locale.ROOT
                val entered = enteredKey.lowercase(locale)
                val expected = profile.profileKey.lowercase(locale)
                if (entered == expected) {
                    checkingState.value = true
                    errorState.value = null
                    val id = profile.id
                    val onVerified = ProfilesScreenLambda23(
                        onSelect,
                        profile,
                        afterSelect,
                        failureText,
                        checkingState,
                        dialogState,
                        pendingState,
                        selectionState,
                        errorState,
                        1
                    )
                    verifyProfile(id, onVerified)
                } else {
                    errorState.value = mismatchText
                }
            }
        }
    }
}
