/*
 * Runs the profile route and the screens it opens, with all state held in values that
 * ProfilesScreen remembers. On each pass it checks the wizard flag first, then the profile being
 * edited, and returns early into ProfileWizardScreen or EditProfileScreen, so only one of these
 * screens is ever drawn. Otherwise it draws the tile row, with any open overlay on top: the
 * add-profile modal, the avatar picker or the PIN dialog. The PIN dialog and the import path share
 * pendingPin, pinError and pendingImport. A held-back import is committed only after onVerifyPin
 * reports a valid PIN for that same profile. EditProfileScreen, saveName and AddProfileFlow get
 * their state from the caller instead of keeping their own.
 */
package app.selvivia.androidtv.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.ContentFiltersState
import app.selvivia.androidtv.ui.profilewizard.ProfileDraft
import app.selvivia.androidtv.ui.components.AddProfileChoice
import app.selvivia.androidtv.ui.components.AddProfileFlowModal
import app.selvivia.androidtv.ui.components.AddProfileStep
import app.selvivia.androidtv.ui.components.Avatar
import app.selvivia.androidtv.ui.components.AvatarPickerDialog
import app.selvivia.androidtv.ui.components.GlassConfirmCard
import app.selvivia.androidtv.ui.components.PinDialogMode
import app.selvivia.androidtv.ui.components.PinEntryDialog
import app.selvivia.androidtv.ui.screens.settings.SettingRow
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The profiles route: one tile per profile of this device. Choosing a tile switches to that
 * profile (a profile with a PIN asks for it first, [onVerifyPin] checks it against the backend)
 * and leaves with [onBack]; each tile's edit row opens [EditProfileScreen]; the new-profile tile
 * asks how to add: the profile wizard, which switches to the profile it makes, or an existing
 * profile imported by its key ([onFetchImport], stored with [onCommitImport]; one with a PIN
 * asks for it first, one without an avatar picks one).
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun ProfilesScreen(
    profiles: List<Profile>,
    activeProfileId: String,
    onSelectProfile: (String) -> Unit,
    onCreateProfile: suspend (ProfileDraft) -> Result<Profile>,
    onLoadFilterDefaults: suspend () -> ContentFiltersState,
    onFetchImport: suspend (String) -> Result<Profile>,
    onCommitImport: suspend (Profile) -> Unit,
    onUpdateProfile: (Profile) -> Unit,
    onDeleteProfile: (String) -> Unit,
    onVerifyPin: (String, String, (Boolean) -> Unit) -> Unit,
    onSetPin: (String, String) -> Unit,
    onRemovePin: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The profile waiting for its PIN, and the error shown in the PIN dialog.
    val pendingPin = remember { mutableStateOf<Any?>(null) }
    // Only a String or null may be stored here, because each read casts it, either to String? for
    // the dialog's message or to MutableState<String?> when it is handed to importProfile.
    val pinError = remember { mutableStateOf<Any?>(null) }
    // True from the moment a PIN is submitted until onVerifyPin calls back, so the dialog shows as
    // loading for exactly that span.
    var checking by remember { mutableStateOf(false) }
    // The profile whose edit row was chosen; the row below looks it up again by id, so the edit
    // screen always gets the current copy from profiles.
    var editing by remember { mutableStateOf<Profile?>(null) }
    // Resolved during composition because stringResource cannot be called inside the
    // non-composable verify callback.
    val wrongPin = stringResource(R.string.pin_incorrect)
    // Attached only to the tile whose id equals activeProfileId; if no tile matches, the focus
    // request at launch fails and runCatching swallows it.
    val activeRequester = remember { FocusRequester() }
    // Null means the add-profile modal is closed; the new-profile tile sets it to Choice.
    val addProfileStep = remember { mutableStateOf<AddProfileStep?>(null) }
    val importLoading = remember { mutableStateOf(false) }
    val importError = remember { mutableStateOf<String?>(null) }
    // Holds an imported profile until its PIN is confirmed; it is cleared on every valid PIN and
    // on dismissal.
    val pendingImport = remember { mutableStateOf<Profile?>(null) }
    // A non-null value opens the avatar picker; picking or skipping clears it and then switches to
    // that profile.
    val newProfileForAvatarSetup = remember { mutableStateOf<Profile?>(null) }
    // Coroutines launched here are cancelled when this screen leaves composition, and this can
    // happen in the middle of a commit.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Resolved now so that text can be used later inside the import coroutine.
    val importFailedText = stringResource(R.string.profiles_import_failed)

    // While true, the whole route is the wizard, and none of the code below it runs.
    var showWizard by remember { mutableStateOf(false) }
    if (showWizard) {
        // A failed create Result is turned into a thrown exception by getOrThrow, so the wizard
        // sees the failure; finishing switches to the new profile and leaves the route.
        ProfileWizardScreen(
            profiles,
            { draft -> onCreateProfile(draft).getOrThrow() },
            onLoadFilterDefaults,
            { profile ->
                showWizard = false
                onSelectProfile(profile.id)
                onBack()
            },
            { profile ->
                // An abandoned wizard leaves no half-made profile behind.
                onDeleteProfile(profile.id)
                showWizard = false
            },
            { showWizard = false },
        )
        // Returning here keeps the back handler, overlays and tiles out of composition while the
        // wizard is open.
        return
    }
    // If the profile being edited has since been removed from profiles, this gives null and the
    // tile row shows again, even though editing is still set.
    val edited = editing?.let { e -> profiles.firstOrNull { it.id == e.id } }
    if (edited != null) {
        // The trailing lambda is the edit screen's way back: it clears editing. profiles.size
        // decides whether removal is offered.
        EditProfileScreen(edited, profiles.size, onUpdateProfile, onDeleteProfile, onSetPin, onRemovePin) { editing = null }
        return
    }
    // Registered only after both early returns, so Back here leaves the route and not a
    // sub-screen.
    BackHandler(onBack = onBack)
    // Keyed on Unit, so it runs each time this branch enters composition; returning from the edit
    // screen therefore puts focus back on the active tile.
    LaunchedEffect(Unit) { runCatching { activeRequester.requestFocus() } }

    // The submitted key and all the shared import state are handed to importProfile, which runs in
    // this screen's scope.
    addProfileStep.value?.let { step ->
        AddProfileFlow(step, addProfileStep, importLoading, importError, scope, { showWizard = true }) { profileKey ->
            importProfile(
                onFetchImport, profileKey, onCommitImport, importLoading, addProfileStep, importError,
                pinError as MutableState<String?>, pendingImport, pendingPin as MutableState<Profile?>, onSelectProfile, onBack,
                newProfileForAvatarSetup, importFailedText, context,
            )
        }
    }
    // Both saving and skipping end the same way, by selecting the profile and leaving; only saving
    // writes the chosen avatar key and colour.
    newProfileForAvatarSetup.value?.let { profile ->
        AvatarPickerDialog(
            profile.name,
            { avatarKey, avatarColor ->
                onUpdateProfile(profile.copy(avatarKey = avatarKey, avatarColor = avatarColor))
                newProfileForAvatarSetup.value = null
                onSelectProfile(profile.id)
                onBack()
            },
            {
                newProfileForAvatarSetup.value = null
                onSelectProfile(profile.id)
                onBack()
            },
            true,
        )
    }

    (pendingPin.value as Profile?)?.let { locked ->
        PinEntryDialog(
            mode = PinDialogMode.VERIFY,
            onConfirm = { pin ->
                checking = true
                pinError.value = null
                onVerifyPin(locked.profileKey, pin) { valid ->
                    checking = false
                    // A valid PIN closes the dialog before the import check runs, so a slow commit
                    // does not leave the dialog open.
                    if (valid) {
                        pendingPin.value = null
                        // A profile held back by its import is stored once its PIN is right.
                        val imported = pendingImport.value?.takeIf { it.id == locked.id }
                        pendingImport.value = null
                        if (imported == null) {
                            onSelectProfile(locked.id)
                            onBack()
                        } else {
                            // onCommitImport suspends, so the commit is launched, and the avatar
                            // check waits until it has finished.
                            scope.launch {
                                onCommitImport(imported)
                                // An imported profile without an avatar goes to the avatar picker,
                                // which then does the selecting and leaving.
                                if (imported.avatarKey == null) {
                                    newProfileForAvatarSetup.value = imported
                                } else {
                                    onSelectProfile(imported.id)
                                    onBack()
                                }
                            }
                        }
                    } else {
                        // A wrong PIN keeps the dialog open and shows the message in place.
                        pinError.value = wrongPin
                    }
                }
            },
            onDismiss = {
                pendingPin.value = null
                pendingImport.value = null
                pinError.value = null
            },
            isLoading = checking,
            errorMessage = pinError.value as String?,
            profileName = locked.name,
        )
    }

    Column(
        // The rail's end-ward arrow (and Back on the rail) hands focus here: the first tile.
        modifier = modifier.focusRequester(LocalContentFocusRequester.current).fillMaxSize().padding(48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.whos_watching_title), style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(32.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
            // The index is passed to Avatar together with the name, so tiles keep their
            // order-based position in the row.
            profiles.forEachIndexed { index, profile ->
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(180.dp)) {
                    ListItem(
                        selected = profile.id == activeProfileId,
                        onClick = EditProfileScreenAction(profile, onSelectProfile, onBack, pendingPin, pinError),
                        headlineContent = { Text(profile.name) },
                        leadingContent = { Avatar(profile.name, index, 48.dp, avatarId = profile.avatarKey, color = profile.avatarColor) },
                        modifier = if (profile.id == activeProfileId) Modifier.focusRequester(activeRequester) else Modifier,
                    )
                    ListItem(
                        selected = false,
                        onClick = ProfilesScreenLambda11({ p: Profile -> editing = p }, profile, 1),
                        headlineContent = { Text(stringResource(R.string.profile_edit)) },
                    )
                }
            }
            // Opens the modal at its first step; what follows is driven by AddProfileFlow.
            ListItem(
                selected = false,
                onClick = { addProfileStep.value = AddProfileStep.Choice },
                headlineContent = { Text(stringResource(R.string.profiles_new)) },
                leadingContent = { Text("+") },
                modifier = Modifier.width(180.dp),
            )
        }
    }
}

/**
 * Editing one profile: its name (saved with the keyboard's Done), its PIN (set, change, remove)
 * and removing it from this device, which is offered only while another profile remains.
 */
@Composable
fun EditProfileScreen(
    profile: Profile,
    profileCount: Int,
    onUpdateProfile: (Profile) -> Unit,
    onDeleteProfile: (String) -> Unit,
    onSetPin: (String, String) -> Unit,
    onRemovePin: (String) -> Unit,
    onBack: () -> Unit,
) {
    // Keyed on profile.id, so the typed text resets only when a different profile is opened, not
    // when this one's stored name changes.
    val name = remember(profile.id) { mutableStateOf<Any?>(profile.name) }
    // Set to true on the first keystroke and never reset here.
    val isEditingName = remember { mutableStateOf<Any?>(false) }
    var showPin by remember { mutableStateOf(false) }
    var confirmRemove by remember { mutableStateOf(false) }
    val nameRequester = remember { FocusRequester() }
    // Back leaves the edit screen only; the profile route's own handler is not composed while this
    // screen is shown.
    BackHandler(onBack = onBack)
    LaunchedEffect(Unit) { runCatching { nameRequester.requestFocus() } }

    // The mode follows hasPinSet, and confirming closes the dialog before the new PIN is passed to
    // onSetPin.
    if (showPin) {
        PinEntryDialog(
            mode = if (profile.hasPinSet) PinDialogMode.CHANGE else PinDialogMode.SET,
            onConfirm = { pin ->
                showPin = false
                onSetPin(profile.id, pin)
            },
            onDismiss = { showPin = false },
        )
    }
    // Always composed, with visibility driven by confirmRemove; confirming removes the profile and
    // then leaves, since the profile no longer exists.
    GlassConfirmCard(
        visible = confirmRemove,
        title = stringResource(R.string.edit_profile_remove_confirm_title),
        message = stringResource(R.string.edit_profile_remove_confirm_message),
        confirmText = stringResource(R.string.edit_profile_remove_button),
        cancelText = stringResource(R.string.action_cancel),
        onConfirm = {
            confirmRemove = false
            onDeleteProfile(profile.id)
            onBack()
        },
        onCancel = { confirmRemove = false },
    )

    Column(modifier = Modifier.focusRequester(LocalContentFocusRequester.current).fillMaxSize().padding(48.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(R.string.profile_edit), style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(16.dp))
        // Typing only updates local state; nothing is stored until the keyboard's Done action
        // runs.
        BasicTextField(
            value = name.value as String,
            onValueChange = {
                name.value = it
                isEditingName.value = true
            },
            singleLine = true,
            textStyle = TextStyle(color = Color.White),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { EditProfileScreenAction(isEditingName, profile, onUpdateProfile, name, onBack)() }),
            modifier = Modifier
                .width(450.dp)
                .background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(8.dp))
                .padding(16.dp)
                .focusRequester(nameRequester)
                .testTag("profile_name"),
        )
        // The title changes from setting a PIN to changing it once the profile has one.
        SettingRow(
            title = stringResource(if (profile.hasPinSet) R.string.edit_profile_pin_change else R.string.profile_wizard_set_pin),
            value = "",
            onClick = { showPin = true },
        )
        if (profile.hasPinSet) {
            // Its row goes away with the PIN: focus goes to the name field first, or it would fall to the rail.
            SettingRow(title = stringResource(R.string.edit_profile_pin_remove), value = "", onClick = { nameRequester.requestFocus(); onRemovePin(profile.id) })
        }
        // The last remaining profile cannot be removed: with a profileCount of 1 this row is not
        // shown.
        if (profileCount > 1) {
            SettingRow(
                title = stringResource(R.string.edit_profile_remove_device),
                value = "",
                onClick = { confirmRemove = true },
                critical = true,
            )
        }
    }
}

/** Stores the typed name on the profile; a blank name keeps the old one. */
internal fun saveName(profile: Profile, onUpdateProfile: (Profile) -> Unit, name: MutableState<Any?>) {
    // Surrounding spaces are trimmed, so "  Ana " is stored as "Ana", and "   " becomes empty and
    // is ignored.
    val typed = (name.value as String).trim()
    // An unchanged name does not trigger an update, so pressing Done without editing writes
    // nothing.
    if (typed.isNotEmpty() && typed != profile.name) onUpdateProfile(profile.copy(name = typed))
}

/**
 * The add-profile modal at [step], as the picker and the profiles route show it: "New profile" closes it and runs
 * [onManual]; "Import a profile" asks for a key, and a submitted key runs [import] in [scope]. Closing waits while a
 * key is being imported.
 */
@Composable
internal fun AddProfileFlow(
    step: AddProfileStep,
    addProfileStep: MutableState<AddProfileStep?>,
    importLoading: MutableState<Boolean>,
    importError: MutableState<String?>,
    scope: CoroutineScope,
    onManual: () -> Unit,
    import: suspend (String) -> Unit,
) {
    AddProfileFlowModal(
        step,
        onSelect = { choice ->
            if (choice == AddProfileChoice.Manual) {
                // The modal is closed before onManual runs, so it is not drawn over whatever
                // onManual opens.
                addProfileStep.value = null
                onManual()
            }
        },
        onChoice = {
            importError.value = null
            addProfileStep.value = AddProfileStep.ImportFile
        },
        onSubmit = { profileKey ->
            importLoading.value = true
            importError.value = null
            scope.launch { import(profileKey) }
        },
        loading = importLoading.value,
        hint = importError.value.orEmpty(),
        onBack = {
            if (step != AddProfileStep.ImportFile || !importLoading.value) {
                // Closing is ignored only on the key step while an import is loading; on any other
                // step, or once loading is false, Back closes the modal and clears its error.
                addProfileStep.value = null
                importError.value = null
            }
        },
    )
}
