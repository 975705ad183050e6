/*
 * Imports the profile for one key. The fetch result decides the outcome: the profile is held for
 * PIN entry, committed, or turned into an error message. importLoading is set back to false on
 * every path that returns normally, so the caller can set it to true before launching this.
 */
package app.selvivia.androidtv.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.LocalizedMessageException

/** Fetches the profile for [profileKey] and imports it; a PIN-protected profile is held back for PIN entry. */
suspend fun <Step> importProfile(
    onFetchImport: suspend (String) -> Result<Profile>,
    profileKey: String,
    onCommitImport: suspend (Profile) -> Any?,
    importLoading: MutableState<Boolean>,
    addProfileStep: MutableState<Step?>,
    importError: MutableState<String?>,
    pinError: MutableState<String?>,
    pendingImport: MutableState<Profile?>,
    profilePendingPin: MutableState<Profile?>,
    onSelectProfile: (String) -> Any?,
    onBack: () -> Any?,
    newProfileForAvatarSetup: MutableState<Profile?>,
    importFailedText: String,
    context: Context,
) {
    // fold runs exactly one of the two branches, so a fetch result never both sets an error and
    // stores a profile.
    onFetchImport(profileKey).fold(
        onSuccess = { profile ->
            if (profile.hasPinSet) {
                // A PIN-protected profile is not committed here. It is stored in both
                // pendingImport and profilePendingPin, and pinError is cleared so that no earlier
                // PIN message shows with the new request.
                importLoading.value = false
                addProfileStep.value = null
                importError.value = null
                pinError.value = null
                pendingImport.value = profile
                profilePendingPin.value = profile
            } else {
                // The commit is awaited before the loading and step state is cleared, so the
                // screen leaves the add flow only after onCommitImport returns.
                onCommitImport(profile)
                importLoading.value = false
                addProfileStep.value = null
                importError.value = null
                // A profile without an avatarKey goes to avatar setup instead of being selected;
                // only a profile that already has an avatar is selected and followed by onBack.
                if (profile.avatarKey == null) newProfileForAvatarSetup.value = profile
                else { onSelectProfile(profile.id); onBack() }
            }
        },
        onFailure = { error ->
            importLoading.value = false
            importError.value =
                (error as? LocalizedMessageException)?.let {
                    // The error text is chosen in this order: a LocalizedMessageException resolves
                    // its resource with its format arguments, otherwise the throwable's message,
                    // otherwise importFailedText.
                    context.getString(it.messageRes, *it.formatArgs.toTypedArray())
                } ?: error.message ?: importFailedText
        },
    )
}
