/*
 * Shows the startup profile choice and routes each pick through PIN checks, imports and avatar
 * setup before a Profile reaches onSelect. Remembered MutableStates decide what is shown. The
 * wizard replaces the whole screen, while the add-profile flow, the PIN or key-reset dialog and
 * the avatar picker draw over the row of tiles. Most paths pick by id: selectById only records the
 * id, and an effect waits until getProfile finds it, so a freshly stored profile is handed on only
 * once the list holds it. Imports, PIN checks and resets report back through callbacks that write
 * these states.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.ContentFiltersState
import app.selvivia.androidtv.ui.components.AddProfileStep
import app.selvivia.androidtv.ui.components.Avatar
import app.selvivia.androidtv.ui.components.AvatarPickerDialog
import app.selvivia.androidtv.ui.components.PinDialogMode
import app.selvivia.androidtv.ui.components.PinEntryDialog
import app.selvivia.androidtv.ui.components.ProfileKeyEntryDialog
import app.selvivia.androidtv.ui.profilewizard.ProfileDraft
import kotlinx.coroutines.launch

/**
 * "Who's watching?": one tile per profile and an add tile. Focus starts on the active profile.
 * A PIN profile asks for its PIN here ([onVerifyPin]); its "Reset PIN" takes the profile's key and
 * removes the PIN ([onClearPin]). The add tile asks how to add: the profile wizard, or an existing
 * profile imported by its key ([onFetchImport], stored with [onCommitImport]; one without an
 * avatar picks one first, saved with [onUpdateProfile]). The pieces pick a profile by id;
 * [getProfile] hands it to [onSelect] once the profile list holds it.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER", "UNCHECKED_CAST")
@Composable
fun StartupProfilePicker(
    profiles: List<Profile>,
    activeProfileId: String,
    onSelect: (Profile) -> Unit,
    onCreateProfile: suspend (ProfileDraft) -> Result<Profile>,
    onLoadFilterDefaults: suspend () -> ContentFiltersState,
    onFetchImport: suspend (String) -> Result<Profile>,
    onCommitImport: suspend (Profile) -> Unit,
    onUpdateProfile: (Profile) -> Unit,
    onDeleteProfile: (String, () -> Unit) -> Unit,
    getProfile: (String) -> Profile?,
    onVerifyPin: (String, String, (Boolean) -> Unit) -> Unit,
    onClearPin: (String, (Boolean) -> Unit) -> Unit,
    forced: Boolean,
    modifier: Modifier = Modifier,
) {
    // While true, the wizard takes over the whole screen, and each of its three exits sets this
    // back to false.
    var showWizard by remember { mutableStateOf(false) }
    // Current step of the add-profile flow. Null hides that flow, and the add tile sets it to
    // AddProfileStep.Choice.
    val addProfileStep = remember { mutableStateOf<AddProfileStep?>(null) }
    val importLoading = remember { mutableStateOf(false) }
    val importError = remember { mutableStateOf<String?>(null) }
    val pinError = remember { mutableStateOf<String?>(null) }
    var pinChecking by remember { mutableStateOf(false) }
    // An imported profile held back until its PIN is entered. It is committed only when the PIN
    // dialog succeeds for a profile with the same id, and it is dropped when that dialog is
    // dismissed.
    val pendingImport = remember { mutableStateOf<Profile?>(null) }
    // Profile whose PIN dialog is open; null means neither the PIN dialog nor the key-reset dialog
    // is shown.
    val profilePendingPin = remember { mutableStateOf<Profile?>(null) }
    // Set after an import without an avatarKey is committed; while non-null, the avatar picker is
    // shown for it.
    val newProfileForAvatarSetup = remember { mutableStateOf<Profile?>(null) }
    // These reset states are typed Any?, and reads compare with == true, so only the Boolean true
    // switches the PIN dialog to the key-entry dialog.
    val resetOpen = remember { mutableStateOf<Any?>(false) }
    val resetChecking = remember { mutableStateOf<Any?>(false) }
    val resetError = remember { mutableStateOf<Any?>(null) }
    // Id waiting to be handed to onSelect; see the effect below.
    var selectWhenStored by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val importFailedText = stringResource(R.string.profiles_import_failed)
    val incorrectPin = stringResource(R.string.pin_incorrect)
    val keyMismatch = stringResource(R.string.pin_reset_key_mismatch)
    val resetFailed = stringResource(R.string.pin_reset_failed)
    val selectById: (String) -> Unit = { id -> selectWhenStored = id }
    // Runs again whenever the pending id or the profile list changes. If getProfile returns null,
    // the id is kept and the effect retries on the next list change. For example, a committed
    // import "p1" that is not in the list yet returns early, then fires once the updated list
    // arrives. The id is cleared before onSelect, so each pending id selects at most once.
    LaunchedEffect(selectWhenStored, profiles) {
        val profile = selectWhenStored?.let(getProfile) ?: return@LaunchedEffect
        selectWhenStored = null
        onSelect(profile)
    }

    if (showWizard) {
        ProfileWizardScreen(
            profiles,
            { draft -> onCreateProfile(draft).getOrThrow() },
            onLoadFilterDefaults,
            { profile ->
                showWizard = false
                // A finished wizard selects its profile directly, not through selectById.
                onSelect(profile)
            },
            { profile ->
                // An abandoned wizard leaves no half-made profile behind.
                onDeleteProfile(profile.id) {}
                showWizard = false
            },
            { showWizard = false },
        )
        // Returning here means no dialogs, tiles or focus requester are composed while the wizard
        // is shown.
        return
    }
    val initialFocus = remember { FocusRequester() }
    // Keyed on emptiness because the requester sits on the first profile tile or on the add tile,
    // depending on whether profiles exist. runCatching keeps requestFocus from throwing when no
    // node holds the requester yet.
    LaunchedEffect(profiles.isEmpty()) {
        runCatching { initialFocus.requestFocus() }
    }
    // The import callback hands the key, together with the import, PIN, avatar and selection
    // states, to StartupProfileImportLambda.
    addProfileStep.value?.let { step ->
        AddProfileFlow(step, addProfileStep, importLoading, importError, scope, { showWizard = true }) { profileKey ->
            StartupProfileImportLambda(
                onFetchImport, profileKey, onCommitImport, importLoading, addProfileStep, importError, pinError,
                pendingImport, profilePendingPin, selectById, newProfileForAvatarSetup, importFailedText, context,
            ).invoke()
        }
    }
    // For a locked profile, the key-entry reset dialog is shown instead of the PIN dialog while
    // resetOpen is true.
    profilePendingPin.value?.let { locked ->
        if (resetOpen.value == true) {
            ProfileKeyEntryDialog(
                stringResource(R.string.pin_reset_button),
                stringResource(R.string.pin_reset_subtitle, locked.name),
                ProfilesScreenLambda4(
                    locked, onClearPin, keyMismatch, resetChecking, resetError, selectById, {}, resetFailed, resetOpen,
                    profilePendingPin as MutableState<Any?>, pendingImport as MutableState<Any?>, 0,
                ),
                {
                    // Closing the reset dialog returns to the PIN dialog, because
                    // profilePendingPin is still set.
                    resetOpen.value = false
                    resetError.value = null
                },
                resetChecking.value == true,
                resetError.value as String?,
            )
        } else {
            PinEntryDialog(
                mode = PinDialogMode.VERIFY,
                onConfirm = { pin ->
                    pinChecking = true
                    pinError.value = null
                    onVerifyPin(locked.profileKey, pin) { valid ->
                        pinChecking = false
                        // A wrong PIN keeps the dialog open, shows the error and leaves any
                        // pending import in place.
                        if (!valid) {
                            pinError.value = incorrectPin
                            return@onVerifyPin
                        }
                        profilePendingPin.value = null
                        // A profile held back by its import is stored once its PIN is right.
                        val imported = pendingImport.value?.takeIf { it.id == locked.id }
                        pendingImport.value = null
                        // A profile already stored is selected by id. An import is first committed
                        // in a coroutine, because onCommitImport suspends. Then it either goes to
                        // the avatar picker, when it has no avatarKey, or is selected by id once
                        // the list holds it.
                        if (imported == null) {
                            selectById(locked.id)
                        } else {
                            scope.launch {
                                onCommitImport(imported)
                                if (imported.avatarKey == null) newProfileForAvatarSetup.value = imported else selectById(imported.id)
                            }
                        }
                    }
                },
                onDismiss = {
                    profilePendingPin.value = null
                    pendingImport.value = null
                    pinError.value = null
                },
                isLoading = pinChecking,
                errorMessage = pinError.value,
                profileName = locked.name,
                // Only a profile stored on this device can have its PIN removed.
                onReset = if (pendingImport.value == null) {
                    {
                        // Any earlier reset error is cleared so the key dialog opens empty.
                        resetError.value = null
                        resetOpen.value = true
                    }
                } else null,
            )
        }
    }
    // Choosing an avatar saves the updated profile before selecting it, while skipping selects it
    // unchanged. Either way the picker closes first, and selection goes by id.
    newProfileForAvatarSetup.value?.let { profile ->
        AvatarPickerDialog(
            profile.name,
            { avatarKey, avatarColor ->
                onUpdateProfile(profile.copy(avatarKey = avatarKey, avatarColor = avatarColor))
                newProfileForAvatarSetup.value = null
                selectById(profile.id)
            },
            {
                newProfileForAvatarSetup.value = null
                selectById(profile.id)
            },
            true,
        )
    }
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(32.dp)) {
            Text(
                stringResource(R.string.whos_watching_title),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.headlineMedium,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                // The tile to focus is the active profile if the list has it, otherwise the first
                // profile. For example, active "b" with profiles [a, c] focuses a. With no
                // profiles this is null, and the add tile takes the requester instead.
                val focusId = profiles.firstOrNull { it.id == activeProfileId }?.id ?: profiles.firstOrNull()?.id
                profiles.forEach { profile ->
                    ProfileTile(
                        profile.name,
                        {
                            // A PIN profile opens the PIN dialog with any stale error cleared.
                            // Without a PIN, the profile is already in the list and is passed
                            // straight to onSelect.
                            if (profile.hasPinSet) {
                                pinError.value = null
                                profilePendingPin.value = profile
                            } else {
                                onSelect(profile)
                            }
                        },
                        if (profile.id == focusId) Modifier.focusRequester(initialFocus) else Modifier,
                    ) {
                        Avatar(profile.name, profile.id.hashCode(), 96.dp, avatarId = profile.avatarKey, color = profile.avatarColor)
                    }
                }
                // The add tile always follows the profile tiles and opens the add-profile choice
                // step.
                ProfileTile(
                    stringResource(R.string.startup_add_profile),
                    { addProfileStep.value = AddProfileStep.Choice },
                    if (profiles.isEmpty()) Modifier.focusRequester(initialFocus) else Modifier,
                ) {
                    Box(Modifier.size(96.dp).background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(48.dp)), contentAlignment = Alignment.Center) {
                        Text("+", color = Color.White, style = MaterialTheme.typography.headlineLarge)
                    }
                }
            }
        }
    }
}

/**
 * A clickable TV Surface wrapping an icon above a label. The caller's modifier carries the focus
 * requester for the starting tile.
 */
@Composable
private fun ProfileTile(label: String, onClick: () -> Unit, modifier: Modifier, icon: @Composable () -> Unit) {
    Surface(onClick = onClick, modifier = modifier, shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp))) {
        Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            icon()
            Text(label, color = Color.White, style = MaterialTheme.typography.titleMedium)
        }
    }
}
