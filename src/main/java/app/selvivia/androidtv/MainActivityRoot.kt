package app.selvivia.androidtv

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.SelviViaApp
import app.selvivia.androidtv.ui.components.ErrorDialog
import app.selvivia.androidtv.ui.components.PinDialogMode
import app.selvivia.androidtv.ui.components.PinEntryDialog
import app.selvivia.androidtv.ui.components.UpdateDialog
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.screens.SplashScreen
import app.selvivia.androidtv.ui.screens.StartupProfilePicker
import app.selvivia.androidtv.ui.theme.SelviViaTheme
import kotlinx.coroutines.flow.first

/**
 * The activity's root content (MainActivityOnCreateLambda #0): the theme follows the active
 * profile's avatar colour; inside it the splash, then the app or the startup profile picker, the
 * resume PIN lock, the deleted-profile notice and the update prompt.
 */
@Composable
fun MainActivityRoot(activity: MainActivity) {
    val viewModel: AppViewModel = viewModel(factory = rememberSelviViaContainerViewModelFactory())
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val showWhosWatching = viewModel.showWhosWatching.collectAsStateWithLifecycle()
    // White when there is no profile or no colour.
    val avatarColor = uiState.value.activeProfile?.avatarColor
    SelviViaTheme(if (avatarColor != null) Color(avatarColor) else Color.White) {
        var showSplash by remember {
            // Read once, when first remembered.
            mutableStateOf(SelviViaApplication.shouldShowSplash)
        }
        var showStartupPicker by remember { mutableStateOf(false) }
        var pendingRoute by remember { mutableStateOf<String?>(null) }
        var pinCancelled by remember { mutableStateOf(false) }
        var pickerRequested by remember { mutableStateOf(false) }
        var deletedProfileName by remember { mutableStateOf<String?>(null) }
        var showPinDialog by remember { mutableStateOf(false) }
        var pinProfileKey by remember { mutableStateOf<String?>(null) }
        var pinProfileName by remember { mutableStateOf<String?>(null) }
        var pinVerifying by remember { mutableStateOf(false) }
        var pinError by remember { mutableStateOf<String?>(null) }
        val incorrectPin = stringResource(R.string.pin_incorrect)
        LaunchedEffect(Unit) {
            // Only the latest deleted profile is reported.
            viewModel.profileDeletedEvent.collect { name -> deletedProfileName = name }
        }
        LaunchedEffect(Unit) {
            viewModel.refreshRequested.collect {
                showStartupPicker = true
                pickerRequested = true
            }
        }
        val pendingDeepLink: Uri? by activity._pendingDeepLink.collectAsStateWithLifecycle()
        LaunchedEffect(pendingDeepLink, showSplash) {
            val deepLink = pendingDeepLink ?: return@LaunchedEffect
            // Links wait until a profile is chosen and unlocked.
            if (!showSplash && !showStartupPicker && !showPinDialog) viewModel.handleIncomingLink(deepLink)
        }
        val lifecycleOwner = LocalLifecycleOwner.current
        val currentProfileState = rememberUpdatedState(uiState.value.activeProfile)
        val currentShowSplashState = rememberUpdatedState(showSplash)
        val currentShowStartupPickerState = rememberUpdatedState(showStartupPicker)
        val currentShowWhosWatchingState = rememberUpdatedState(showWhosWatching.value)
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                // On stop, outside splash and picker, the app relocks: the picker if the
                // who's-watching setting is on, otherwise the PIN dialog for a PIN profile.
                if (event == Lifecycle.Event.ON_STOP && !currentShowSplashState.value && !currentShowStartupPickerState.value) {
                    if (currentShowWhosWatchingState.value) {
                        pinCancelled = false
                        showStartupPicker = true
                    } else if (currentProfileState.value?.hasPinSet == true) {
                        // Filled here: the effect keyed on showPinDialog does not rerun while the dialog is open.
                        pinProfileKey = currentProfileState.value?.profileKey
                        pinProfileName = currentProfileState.value?.name
                        pinError = null
                        pinVerifying = false
                        showPinDialog = true
                    }
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }
        LaunchedEffect(showPinDialog, uiState.value.activeProfile) {
            // Follows a profile switch while the dialog is open.
            if (showPinDialog) {
                val active = uiState.value.activeProfile
                pinProfileKey = active?.profileKey
                pinProfileName = active?.name
            }
        }

        if (showSplash) {
            SplashScreen(
                uiState.value.deviceState,
                SelviViaApplication.shouldAnimateSplash,
                {
                    showSplash = false
                    SelviViaApplication.shouldShowSplash = false
                    val active = uiState.value.activeProfile
                    if (showWhosWatching.value && uiState.value.profiles.size > 1) {
                        showStartupPicker = true
                    } else if (active?.hasPinSet == true) {
                        pinProfileKey = null
                        pinProfileName = null
                        pinError = null
                        pinVerifying = false
                        showPinDialog = true
                    } else if (active == null) {
                        // With no profile yet the picker stays until one is picked, so the first
                        // profile becoming active does not cut the wizard short of its last step.
                        showStartupPicker = true
                    }
                },
                Modifier.fillMaxSize(),
            )
        } else if (!showStartupPicker && uiState.value.activeProfile != null) {
            SelviViaApp(
                pendingRoute.orEmpty(),
                { pendingRoute = null },
                activity._pendingDeepLink,
                { activity._pendingDeepLink.value = null },
                Modifier.fillMaxSize(),
            )
            // The last profile removed here: as at start, the picker then stays until a profile is picked.
            DisposableEffect(Unit) { onDispose { if (uiState.value.activeProfile == null) showStartupPicker = true } }
            // The profile open here removed while another stays: that one asks its PIN, as at start.
            val activeId = uiState.value.activeProfile?.id
            var openedId by remember { mutableStateOf(activeId) }
            LaunchedEffect(activeId) {
                if (uiState.value.activeProfile?.hasPinSet == true && viewModel.repository.profiles.first().none { it.id == openedId }) {
                    pinError = null
                    pinVerifying = false
                    showPinDialog = true
                }
                openedId = activeId
            }
            // Waits for the effect to fill the profile, so a dialog for no profile is never shown.
            val profileKey = pinProfileKey
            if (showPinDialog && profileKey != null) {
                // Opaque backdrop so the app is not visible behind the PIN prompt.
                Box(Modifier.fillMaxSize().background(Color.Black))
                PinEntryDialog(
                    PinDialogMode.VERIFY,
                    { pin ->
                        pinVerifying = true
                        pinError = null
                        viewModel.verifyProfilePin(profileKey, pin) { ok ->
                            pinVerifying = false
                            // The dialog stays open showing the error until the PIN is right.
                            pinError = if (ok) null else incorrectPin
                            if (ok) {
                                showPinDialog = false
                                pinProfileKey = null
                                pinProfileName = null
                            }
                        }
                    },
                    {
                        // Cancelling the PIN sends the user to the picker, not into the profile.
                        showPinDialog = false
                        pinProfileKey = null
                        pinProfileName = null
                        pinError = null
                        pinCancelled = true
                        showStartupPicker = true
                    },
                    pinVerifying,
                    pinError,
                    profileName = pinProfileName,
                )
            }
        } else {
            StartupProfilePicker(
                uiState.value.profiles,
                uiState.value.activeProfile?.id.orEmpty(),
                { profile ->
                    // Picking a profile clears every reason the picker was opened; the picker has
                    // already checked a PIN profile's PIN.
                    pinCancelled = false
                    pickerRequested = false
                    showStartupPicker = false
                    viewModel.setActiveProfileId(profile.id)
                },
                viewModel::createProfile,
                { viewModel.loadContentFilterDefaults().getOrThrow() },
                viewModel::fetchProfileForImport,
                viewModel::commitImportedProfile,
                viewModel::upsertProfile,
                viewModel::deleteProfile,
                { profileId -> uiState.value.profiles.firstOrNull { it.id == profileId } },
                viewModel::verifyProfilePin,
                viewModel::clearProfilePin,
                pinCancelled || showWhosWatching.value || pickerRequested,
                Modifier.fillMaxSize(),
            )
        }
        // The deletion notice waits while the PIN dialog is open.
        val deletedName = deletedProfileName
        if (!showPinDialog && deletedName != null) {
            ErrorDialog(
                stringResource(R.string.profile_deleted_title),
                stringResource(R.string.profile_deleted_message, deletedName),
                onPrimaryAction = { deletedProfileName = null },
            )
        }
        val availableUpdate by viewModel.updateAvailable.collectAsStateWithLifecycle()
        val updateDownloadState by viewModel.downloadState.collectAsStateWithLifecycle()
        // The update prompt appears only over the running app.
        val update = availableUpdate
        if (!showSplash && !showStartupPicker && !showPinDialog && uiState.value.activeProfile != null && update != null) {
            UpdateDialog(
                update = update,
                downloadState = updateDownloadState,
                onDownloadRequested = viewModel::startUpdate,
                onInstallRequested = viewModel::installUpdate,
                onClearError = viewModel::clearUpdateError,
                onDismiss = DismissUpdate(viewModel),
            )
        }
    }
}
