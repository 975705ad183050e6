/*
 * Handles the result of fetching a profile by its key during startup import and updates the
 * screen's shared state holders. A fetched profile with a PIN is parked in pendingImport and
 * profilePendingPin without being committed. Failures turn loading off and set importError from a
 * localized resource with its format args, else the exception message, else importFailedText.
 */
package app.selvivia.androidtv.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.components.AddProfileStep
import app.selvivia.androidtv.ui.LocalizedMessageException

// Fetches an imported profile; PIN-protected profiles wait for the PIN, others are committed right away.
class StartupProfileImportLambda(
    private val onFetchImport: suspend (String) -> Result<Profile>,
    private val profileKey: String,
    private val onCommitImport: suspend (Profile) -> Unit,
    private val importLoading: MutableState<Boolean>,
    private val addProfileStep: MutableState<AddProfileStep?>,
    private val importError: MutableState<String?>,
    private val pinError: MutableState<String?>,
    private val pendingImport: MutableState<Profile?>,
    private val profilePendingPin: MutableState<Profile?>,
    private val onSelectProfile: (String) -> Unit,
    private val newProfileForAvatarSetup: MutableState<Profile?>,
    private val importFailedText: String,
    private val context: Context,
) {
    /**
     * Suspends while fetching and committing, so it must run in a coroutine.
     */
    suspend fun invoke() {
        val result = onFetchImport(profileKey)
        result.fold(
            onSuccess = { fetched ->
                if (fetched.hasPinSet) {
                    // Closes the add-profile step and clears both error messages before the PIN
                    // prompt, so no stale text shows.
                    importLoading.value = false
                    addProfileStep.value = null
                    importError.value = null
                    pinError.value = null
                    pendingImport.value = fetched
                    profilePendingPin.value = fetched
                } else {
                    // The commit is awaited before loading is cleared. An exception from
                    // onCommitImport escapes invoke rather than reaching onFailure, since fold
                    // only branches on the fetch result.
                    onCommitImport(fetched)
                    importLoading.value = false
                    addProfileStep.value = null
                    importError.value = null
                    // A profile without an avatar key goes to avatar setup instead of being
                    // selected.
                    if (fetched.avatarKey == null) {
                        newProfileForAvatarSetup.value = fetched
                    } else {
                        onSelectProfile(fetched.id)
                    }
                }
            },
            onFailure = { e ->
                importLoading.value = false
                val loc = e as? LocalizedMessageException
                importError.value = loc?.let { context.getString(it.messageRes, *it.formatArgs.toTypedArray()) } ?: e.message ?: importFailedText
            },
        )
    }
}
