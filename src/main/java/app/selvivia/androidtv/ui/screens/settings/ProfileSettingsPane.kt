/*
 * Renders a TV settings list for one profile. Each row either opens a full-column drill-in that
 * replaces the list (name field, avatar picker, color grid, PIN actions, recovery email) or opens
 * a dialog (PIN entry, delete confirmation). ProfileSettingsPane holds the state: currentPane
 * picks between the list and a drill-in. closeDrillIn records the pane being left and bumps a
 * counter, so a frame-delayed effect moves focus back to that pane's row. Every drill-in goes
 * through ProfileDrillIn for back handling, its title and focus trapping. Edits are never applied
 * here; they are passed up through onUpdateProfile, onSetPin, onRemovePin and onRemoveProfile, and
 * the PIN calls report back through a Boolean callback.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.data.AvatarAssetsKt.avatarPickerRows
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.components.AvatarColorGrid
import app.selvivia.androidtv.ui.components.AvatarSetRows
import app.selvivia.androidtv.ui.components.GlassConfirmCard
import app.selvivia.androidtv.ui.components.LocalGlassToast
import app.selvivia.androidtv.ui.components.PinDialogMode
import app.selvivia.androidtv.ui.components.PinEntryDialog
import app.selvivia.androidtv.ui.shell.LocalShouldAutoFocus
import kotlin.random.Random

/** Fixed width of the name field in the name drill-in. */
val ProfileFieldWidth = 450.dp

/**
 * Per-profile settings list. The Name / Avatar / Color / PIN / recovery
 * email rows open a drill-in that replaces the list; closing a drill-in
 * hands focus back to the row that opened it.
 *
 * @param focusIndex a change of this value from the parent re-runs the row
 *   focus, targeting the row of [initialPane] if it is set.
 * @param initialPane the pane whose row should get focus back.
 * @param onPaneChange reports the open drill-in pane, or null once it closes.
 */
@Composable
fun ProfileSettingsPane(
    profile: Profile,
    onUpdateProfile: (Profile) -> Unit,
    onSetPin: (String, (Boolean) -> Unit) -> Unit,
    onRemovePin: ((Boolean) -> Unit) -> Unit,
    onRemoveProfile: (Profile) -> Unit,
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier,
    focusIndex: Int = 0,
    initialPane: String? = null,
    onRowFocused: (Int) -> Unit = {},
    onPaneChange: (String?) -> Unit = {}
) {
    // When this is false, neither focus effect below requests focus, so the pane never takes focus
    // on its own.
    val shouldFocus = LocalShouldAutoFocus.current
    val glassToast = LocalGlassToast.current
    // Pane whose row should take focus once the list is shown again.
    var returnFocusPane by remember { mutableStateOf<String?>(null) }
    // This counter is only a key for the focus effect below; incrementing it reruns that effect
    // even when shouldFocus and currentPane are unchanged.
    var bumpTrigger by remember { mutableIntStateOf(0) }
    // Attached to the row named by returnFocusPane.
    val returnFocusRequester = remember { FocusRequester() }
    // Attached to the name row through isInitial, for when no return pane is recorded.
    val initialFocusRequester = remember { FocusRequester() }
    // The drill-in currently replacing the list, or null for the list.
    var currentPane by remember { mutableStateOf<String?>(null) }
    // Throws ClassCastException unless the application object is a SelviViaApplication.
    val appContainer = (LocalContext.current.applicationContext as SelviViaApplication).container
    // Resolved here because the view model initializer is not composable and cannot call
    // stringResource.
    val authErrorMessage = stringResource(R.string.collection_error_not_authenticated)
    // The key includes profileKey, so each profile gets its own view model instance rather than
    // reusing one built for another profile's key.
    val emailViewModel = viewModel<RecoveryEmailViewModel>(
        key = "recovery_email_${profile.profileKey}",
        initializer = {
            RecoveryEmailViewModel(appContainer.backendHttpClient, appContainer.userSettingsRepository, profile.profileKey, authErrorMessage)
        }
    )
    // Read only to build the email row's supporting text.
    val emailState by emailViewModel.state.collectAsStateWithLifecycle()
    // The key is a Boolean, so reset runs on first composition and whenever the email pane opens
    // or closes; going from the list to "avatar" leaves the key false and does not rerun it.
    LaunchedEffect(currentPane == "email") {
        emailViewModel.reset()
    }
    // Starts equal to focusIndex, so the first run of the effect below does not bump the trigger.
    var lastFocusIndex by remember { mutableIntStateOf(focusIndex) }
    val listState = rememberLazyListState()
    // Composed ahead of the pane switch, so the dialog can show over the list or over the PIN
    // drill-in.
    var showPinDialog by remember { mutableStateOf(false) }
    // True while an onSetPin call is waiting for its callback.
    var pinBusy by remember { mutableStateOf(false) }
    var pinError by remember { mutableStateOf<String?>(null) }
    // Only controls the visibility of the confirm card, which is always composed.
    var showConfirmDelete by remember { mutableStateOf(false) }
    val pinFailedMessage = stringResource(R.string.edit_profile_pin_failed)
    val pinRemovedMessage = stringResource(R.string.toast_pin_removed)

    // While focus is allowed, every run copies initialPane into returnFocusPane. A bump happens
    // only when the index really changed: 0 to 1 bumps, but toggling shouldFocus with the same
    // index only resets the return pane.
    LaunchedEffect(focusIndex, shouldFocus) {
        if (shouldFocus) {
            returnFocusPane = initialPane
            if (focusIndex != lastFocusIndex) {
                lastFocusIndex = focusIndex
                bumpTrigger++
            }
        }
    }
    // Because currentPane is a key, this also runs when a drill-in closes; it acts only while the
    // list is showing.
    LaunchedEffect(bumpTrigger, shouldFocus, currentPane) {
        if (shouldFocus && currentPane == null) {
            // A recorded return pane wins; otherwise focus goes to the name row.
            val target = if (returnFocusPane != null) returnFocusRequester else initialFocusRequester
            // The target row is laid out a frame after the list comes back.
            withFrameNanos { }
            // requestFocus throws if the requester is not attached to any node, for example when
            // its row is not composed in the lazy list; runCatching swallows that.
            runCatching { target.requestFocus() }
        }
    }

    // Leaves the drill-in for [pane] and sends focus back to its row.
    val closeDrillIn: (String) -> Unit = { pane ->
        currentPane = null
        returnFocusPane = pane
        bumpTrigger++
        onPaneChange(null)
    }

    // The mode follows hasPinSet: CHANGE when a PIN exists, SET when none does.
    if (showPinDialog) {
        PinEntryDialog(
            if (profile.hasPinSet) PinDialogMode.CHANGE else PinDialogMode.SET,
            { newPin: String ->
                pinBusy = true
                pinError = null
                // On success the dialog closes and closeDrillIn("pin") runs even if the list was
                // showing, so focus lands on the PIN row either way. On failure the dialog stays
                // open and shows the error.
                onSetPin(newPin) { success ->
                    pinBusy = false
                    if (success) {
                        showPinDialog = false
                        closeDrillIn("pin")
                    } else {
                        pinError = pinFailedMessage
                    }
                }
            },
            {
                // Dismissing clears the error so the next opening starts clean.
                showPinDialog = false
                pinError = null
            },
            pinBusy,
            pinError
        )
    }

    // Confirming hides the card first and then hands the profile to onRemoveProfile; cancelling
    // only hides it.
    GlassConfirmCard(
        visible = showConfirmDelete,
        title = stringResource(R.string.edit_profile_remove_confirm_title),
        message = stringResource(R.string.edit_profile_remove_confirm_message),
        confirmText = stringResource(R.string.edit_profile_remove_button),
        cancelText = stringResource(R.string.action_cancel),
        onConfirm = {
            showConfirmDelete = false
            onRemoveProfile(profile)
        },
        onCancel = { showConfirmDelete = false }
    )

    // Drill-in panes replace the list entirely.
    when (currentPane) {
        "avatar" -> {
            // Remembered without keys, so the rows built from Random.Default and the current
            // avatar key stay fixed while this pane is open. They are built again each time the
            // pane reopens.
            val avatarRows = remember { avatarPickerRows(Random.Default, profile.avatarKey) }
            ProfileDrillIn(
                title = stringResource(R.string.settings_profile_avatar),
                onBack = { closeDrillIn("avatar") },
                modifier = modifier.padding(start = 32.dp, top = 32.dp)
            ) {
                // Choosing saves a copy with the new avatar key and returns to the avatar row in
                // one step.
                AvatarSetRows(
                    rows = avatarRows,
                    profileName = profile.name,
                    selected = profile.avatarKey,
                    size = 72.dp,
                    onChoose = { key ->
                        onUpdateProfile(profile.copy(avatarKey = key))
                        closeDrillIn("avatar")
                    },
                    modifier = Modifier,
                )
            }
            // Each drill-in branch returns early, so the list below is never composed while a
            // drill-in is open.
            return
        }
        "pin" -> {
            val pinFocusRequester = remember { FocusRequester() }
            // Puts focus on the change row as soon as the PIN pane is composed.
            LaunchedEffect(Unit) { pinFocusRequester.requestFocus() }
            ProfileDrillIn(
                title = stringResource(R.string.settings_profile_pin),
                onBack = { closeDrillIn("pin") },
                modifier = modifier.padding(32.dp)
            ) {
                // Opens the PIN dialog in CHANGE mode, since this pane is reached only when a PIN
                // is set.
                ListItem(
                    selected = false,
                    onClick = {
                        pinError = null
                        showPinDialog = true
                    },
                    headlineContent = { Text(stringResource(R.string.edit_profile_pin_change)) },
                    modifier = Modifier.focusRequester(pinFocusRequester)
                )
                // Only a successful removal shows the toast and closes the pane; on failure
                // nothing changes and the pane stays open.
                ListItem(
                    selected = false,
                    onClick = {
                        onRemovePin { removed ->
                            if (removed) {
                                glassToast.show(pinRemovedMessage)
                                closeDrillIn("pin")
                            }
                        }
                    },
                    headlineContent = { Text(stringResource(R.string.edit_profile_pin_remove)) }
                )
            }
            return
        }
        "name" -> {
            // The name is saved only on the keyboard's Done action; leaving with back calls
            // closeDrillIn without saving, so the edit is dropped.
            NameDrillIn(
                value = profile.name,
                onChange = { newName ->
                    onUpdateProfile(profile.copy(name = newName))
                    closeDrillIn("name")
                },
                onBack = { closeDrillIn("name") },
                modifier = modifier
            )
            return
        }
        "color" -> {
            ProfileDrillIn(
                title = stringResource(R.string.settings_profile_color),
                onBack = { closeDrillIn("color") },
                modifier = modifier.padding(32.dp)
            ) {
                // With no avatar key, the grid gets the style "initial".
                AvatarColorGrid(
                    profileName = profile.name,
                    style = profile.avatarKey ?: "initial",
                    selectedColor = profile.avatarColor,
                    swatchSize = 56.dp,
                    onChoose = { color ->
                        onUpdateProfile(profile.copy(avatarColor = color))
                        closeDrillIn("color")
                    }
                )
            }
            return
        }
        "email" -> {
            // The second argument is the back action, which resets the view model before closing.
            // The third argument runs any function it receives straight away.
            RecoveryEmailSettingsPane(
                emailViewModel,
                {
                    emailViewModel.reset()
                    closeDrillIn("email")
                },
                { swap -> swap() },
                modifier
            )
            return
        }
    }

    // The returning row gets the return requester; otherwise the first row can take the initial focus.
    fun requesterFor(pane: String, isInitial: Boolean = false): FocusRequester? = when {
        // The return pane is checked first. If returnFocusPane is "color", the color row gets the
        // return requester, the name row gets the initial one and the other rows get none.
        returnFocusPane == pane -> returnFocusRequester
        isInitial -> initialFocusRequester
        else -> null
    }

    // The row numbers passed in are 0 to 5, in the same order the rows appear below, and
    // onRowFocused reports them to the parent.
    fun rowModifier(pane: String, row: Int, isInitial: Boolean = false): Modifier {
        val requester = requesterFor(pane, isInitial)
        return (if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onFocusChanged { if (it.isFocused) onRowFocused(row) }
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.Back) {
                    // Returning true consumes the Back key-down here, so it goes no further once
                    // onBack has run.
                    onBack()
                    true
                } else {
                    false
                }
            }
    }

    // Only composed when currentPane is null, because every drill-in branch returns before
    // reaching this.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(32.dp)
    ) {
        item {
            ListItem(
                selected = false,
                onClick = {
                    currentPane = "name"
                    onPaneChange("name")
                },
                headlineContent = { Text(stringResource(R.string.settings_profile_display_name)) },
                supportingContent = { Text(profile.name) },
                modifier = rowModifier("name", 0, isInitial = true)
            )
        }
        item {
            ListItem(
                selected = false,
                onClick = {
                    currentPane = "avatar"
                    onPaneChange("avatar")
                },
                headlineContent = { Text(stringResource(R.string.settings_profile_avatar)) },
                modifier = rowModifier("avatar", 1)
            )
        }
        item {
            ListItem(
                selected = false,
                onClick = {
                    currentPane = "color"
                    onPaneChange("color")
                },
                headlineContent = { Text(stringResource(R.string.settings_profile_color)) },
                modifier = rowModifier("color", 2)
            )
        }
        // With a PIN set, this row opens the PIN drill-in; without one, it goes straight to the
        // dialog in SET mode.
        item {
            ListItem(
                selected = false,
                onClick = {
                    if (profile.hasPinSet) {
                        currentPane = "pin"
                        onPaneChange("pin")
                    } else {
                        pinError = null
                        showPinDialog = true
                    }
                },
                headlineContent = { Text(stringResource(R.string.settings_profile_pin)) },
                modifier = rowModifier("pin", 3)
            )
        }
        item {
            ListItem(
                selected = false,
                onClick = {
                    currentPane = "email"
                    onPaneChange("email")
                },
                headlineContent = { Text(stringResource(R.string.settings_privacy_recovery_email)) },
                supportingContent = (emailState as? RecoveryEmailViewModel.State.Loaded)?.status
                    ?.let { it.pendingEmailMasked ?: it.confirmedEmailMasked }?.let { email -> { Text(email) } },
                modifier = rowModifier("email", 4)
            )
        }
        // Opens only the confirm card; this row never opens a drill-in.
        item {
            ListItem(
                selected = false,
                onClick = { showConfirmDelete = true },
                headlineContent = { Text(stringResource(R.string.edit_profile_remove_button)) },
                modifier = rowModifier("delete", 5)
            )
        }
    }
}

/** Name drill-in: a single text field that saves on the keyboard's Done action. */
@Composable
fun NameDrillIn(
    value: String,
    onChange: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered without a key, with the cursor placed at the end of the text
    // (TextRange(value.length)). Later changes to value do not reset the field while it is
    // composed.
    val fieldState = remember {
        mutableStateOf(TextFieldValue(value, TextRange(value.length)))
    }
    val keyboard = LocalSoftwareKeyboardController.current
    ProfileDrillIn(
        title = stringResource(R.string.settings_profile_display_name),
        onBack = onBack,
        modifier = modifier.padding(32.dp)
    ) {
        // On Done the keyboard is hidden and the current text is passed on unchanged.
        BasicTextField(
            value = fieldState.value,
            onValueChange = { newValue -> fieldState.value = newValue },
            singleLine = true,
            textStyle = MaterialTheme.typography.titleLarge.copy(color = Color.White),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                keyboard?.hide()
                onChange(fieldState.value.text)
            }),
            modifier = Modifier.width(ProfileFieldWidth)
        )
    }
}

/** Full-column backdrop shared by every profile drill-in pane: handles back,
 *  fills the bounds, and renders the title above the body. */
@Composable
fun ProfileDrillIn(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // Sends the system back action to onBack while the drill-in is composed.
    BackHandler(onBack = onBack)
    // The row that opened the drill-in held focus and is gone: focus enters the body once it is laid out.
    val entry = remember { FocusRequester() }
    // Waits one frame so the column is laid out before focus is requested.
    LaunchedEffect(Unit) { withFrameNanos { }; entry.requestFocus() }
    Column(
        modifier = modifier
            .fillMaxSize()
            .focusRequester(entry)
            // Keeps D-pad focus inside the drill-in.
            .focusProperties { onExit = { cancelFocusChange() } }
            .focusGroup()
    ) {
        // The title is the first child, so it sits above the body, with a 16 dp gap below it.
        Text(
            text = title,
            color = Color.White,
            style = MaterialTheme.typography.headlineMedium
        )
        Spacer(Modifier.height(16.dp))
        content()
    }
}
