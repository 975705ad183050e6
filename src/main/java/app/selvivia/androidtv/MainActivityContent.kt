/*
 * Builds the app's root composition. It collects the view model's UI, Who's Watching and account
 * flows, and keeps remembered states for the splash, the profile picker, the toasts and the
 * resume-PIN gate. It hands those states to event collectors, a lifecycle observer and a reset
 * effect, which write them back. Each recomposition maps the states to one screen index in a fixed
 * priority (auth page, setup, splash, picker, main app) and cross-fades to that screen. On the
 * main app the PIN overlay covers the preloaded content while the gate is armed, and the update
 * dialog and toasts sit above every screen.
 */
package app.selvivia.androidtv

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import app.selvivia.androidtv.ui.theme.SelviViaTheme

/**
 * Root content of MainActivity. Resolves the app view model, themes the UI
 * with the active profile's avatar colour and decides which screen to show:
 * add-on login, setup wizard, splash, Who's Watching or the main app.
 */
internal val mainActivityContent: @Composable () -> Unit =
    @Composable {
        // Get ViewModel with factory for dependency injection
        val factory = rememberSelviViaContainerViewModelFactory()
        // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so
        // recompositions and screen switches share one AppViewModel; the factory is used only when
        // that owner holds none yet.
        val appViewModel: AppViewModel = viewModel(factory = factory)

        // Collect states with lifecycle awareness
        val uiState by appViewModel.uiState.collectAsStateWithLifecycle()
        // The Who's Watching setting is read in three places: as the picker's first value, when
        // the splash finishes, and by the lifecycle observer through rememberUpdatedState.
        val shouldShowWhosWatching by appViewModel.showWhosWatching
            .collectAsStateWithLifecycle()

        // Theme colour follows the active profile's avatar colour
        val profileColor = uiState.activeProfile?.avatarColor?.let { Color(it) } ?: Color.White
        val context = LocalContext.current

        // With no active profile, or one without an avatar colour, the primary colour falls back
        // to white; switching profile recomposes the theme with the new colour.
        SelviViaTheme(
            primaryColor = profileColor,
        ) {
            // Splash state - keyed on the splash key so it resets along with it
            var showSplash by remember(SelviViaApplication.splashKey) {
                // Changing splashKey discards this state and re-reads shouldShowSplash; because
                // onSplashFinished sets that flag to false, a later re-read starts without the
                // splash unless the flag is set true again.
                mutableStateOf(SelviViaApplication.shouldShowSplash)
            }

            // Profile picker state - show PROFILE selection before app
            val showProfilePickerState = remember { mutableStateOf(shouldShowWhosWatching) }
            // Seeded once from the setting at first composition; later changes to the setting do
            // not touch it, and only the callbacks, the removal collector and the lifecycle
            // observer write it.
            var showProfilePicker by showProfilePickerState

            // Track deleted profile for toast notification
            val deletedProfileNameState = remember { mutableStateOf<String?>(null) }
            // Each ...State object is passed to helpers that write it, while the delegated var
            // beside it reads and writes the same State locally, so both sides always see one
            // value.
            var deletedProfileName by deletedProfileNameState

            // Track internally-removed profile for toast notification
            val profileRemovedFromDeviceState = remember { mutableStateOf(false) }
            var profileRemovedFromDevice by profileRemovedFromDeviceState

            // Require PIN when returning from background for PIN-protected profiles
            val requiresPinOnResumeState = remember { mutableStateOf(false) }
            // The resume-PIN gate: while true on the main app screen, the PIN overlay covers the
            // content; the key and name record which profile the PIN unlocks, and the error and
            // loading values feed the overlay.
            var requiresPinOnResume by requiresPinOnResumeState
            val resumePinProfileKeyState = remember { mutableStateOf<String?>(null) }
            var resumePinProfileKey by resumePinProfileKeyState
            val resumePinProfileNameState = remember { mutableStateOf<String?>(null) }
            var resumePinProfileName by resumePinProfileNameState
            val resumePinErrorState = remember { mutableStateOf<String?>(null) }
            var resumePinError by resumePinErrorState
            val resumePinLoadingState = remember { mutableStateOf(false) }
            var resumePinLoading by resumePinLoadingState

            // Whether the user has just come back from the settings drawer
            val returnedFromDrawerState = remember { mutableStateOf(false) }

            // Collect profile deleted events
            LaunchedEffect(Unit) { collectProfileDeleted(appViewModel, deletedProfileNameState) }

            // Collect local profile-removed events (from settings drawer or PIN validation)
            LaunchedEffect(Unit) {
                // Both collectors start once because their effects are keyed on Unit, and they are
                // cancelled when this content leaves the composition; otherwise their collection
                // loops never end.
                collectProfileRemoved(
                    model = appViewModel,
                    showProfilePicker = showProfilePickerState,
                    profileRemovedFromDevice = profileRemovedFromDeviceState,
                )
            }

            // Monitor lifecycle for app background/foreground
            val lifecycleOwner = LocalLifecycleOwner.current
            // rememberUpdatedState lets the observer, created once per lifecycle owner, read the
            // latest splash, picker, setting and profile values without being re-registered each
            // time they change.
            val currentShowSplash = rememberUpdatedState(showSplash)
            val currentShowProfilePicker = rememberUpdatedState(showProfilePicker)
            val currentShowWhosWatching = rememberUpdatedState(shouldShowWhosWatching)
            val currentActiveProfile = rememberUpdatedState(uiState.activeProfile)
            // Keyed on lifecycleOwner: if the owner changes, onDispose removes the old observer
            // before a new one is added to the new owner.
            DisposableEffect(lifecycleOwner) {
                val observer =
                    ProfileStateObserver(
                        currentShowSplash = currentShowSplash,
                        currentShowProfilePicker = currentShowProfilePicker,
                        currentShowWhosWatching = currentShowWhosWatching,
                        showProfilePicker = showProfilePickerState,
                        requiresPinOnResume = requiresPinOnResumeState,
                        resumePinProfileKey = resumePinProfileKeyState,
                        resumePinProfileName = resumePinProfileNameState,
                        resumePinError = resumePinErrorState,
                        resumePinLoading = resumePinLoadingState,
                        currentActiveProfile = currentActiveProfile,
                        returnedFromDrawer = returnedFromDrawerState,
                    )
                // A newly added observer receives the lifecycle events up to the owner's current
                // state, so an ON_START can arrive at once when the owner is already started.
                lifecycleOwner.lifecycle.addObserver(observer)
                // Removing the observer on dispose stops it from writing these states after the
                // content leaves the composition.
                onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
            }

            // Reset PIN gate when there is no active profile or it lost its PIN
            LaunchedEffect(requiresPinOnResume, uiState, resumePinProfileKey, resumePinProfileName) {
                // Re-runs whenever the gate, the UI state or the recorded key or name changes; for
                // example, with the gate true and the active profile's PIN removed so hasPinSet is
                // false, the gate, key and name are cleared and the overlay disappears.
                resetPinRequirement(
                    requiresPinOnResume = requiresPinOnResumeState,
                    uiState = uiState,
                    resumePinProfileKey = resumePinProfileKeyState,
                    resumePinProfileName = resumePinProfileNameState,
                )
            }

            // The preloaded app content is created once and kept across profile/account switches
            val preloadedContentWrapper =
                remember(SelviViaApplication.preloadedAppContent) {
                    // Keyed on the application field, so the same wrapper is kept across
                    // recompositions and screen switches for as long as that reference stays the
                    // same.
                    SelviViaApplication.preloadedAppContent
                }

            // isLinked decides, further down, whether the resume overlay validates and resets the
            // active profile's PIN or works across profiles.
            val androidTvAccount by appViewModel.androidTvAccount
                .collectAsStateWithLifecycle()

            // A login page configured but no add-on access yet means auth hasn't
            // completed; show the sign-in WebView instead of the setup wizard.
            val showAuthPage =
                shouldShowAuthWebView(
                    accountType = uiState.accountType,
                    loginPageUrl = uiState.addonLoginUrl,
                    hasAddonAccess = uiState.hasAddonAccess,
                )

            // Unconfigured when there's no add-on access on the active provider
            val showSetup =
                shouldShowSetupWizard(
                    hasAddonAccess = uiState.hasAddonAccess,
                    accountType = uiState.accountType,
                    accountState = uiState.accountState,
                    showAuthPage = showAuthPage,
                )

            // The Box stacks the animated screen first and then the update dialog and toasts, so
            // those later children draw above every screen.
            Box(modifier = Modifier.fillMaxSize()) {
                // Determine which screen to show - stable mapping for AnimatedContent
                val selectedScreen =
                    when {
                        // 0: add-on login / plugin WebView
                        showAuthPage -> {
                            // The order of the branches sets precedence: with showAuthPage and
                            // showSplash both true, index 0 wins, so the splash waits until
                            // neither auth nor setup applies.
                            0
                        }

                        // 1: setup wizard
                        showSetup -> {
                            1
                        }

                        // 2: splash
                        showSplash -> {
                            // Reached only when neither auth nor setup applies; for example, auth
                            // false, setup false and splash true give 2, whatever the picker flag
                            // is.
                            2
                        }

                        // 3: Who's Watching row
                        showProfilePicker -> {
                            // The picker comes only after the splash is done; for example, splash
                            // false and picker true give 3.
                            3
                        }

                        // 4: main app
                        else -> {
                            // With every gate clear, including the picker, the main app is shown.
                            4
                        }
                    }

                // Only a change of the integer index starts a transition, a 900 ms fade-in
                // together with a 900 ms fade-out; the lambda's screen argument is the state being
                // drawn, so the outgoing screen keeps rendering while it fades.
                AnimatedContent(
                    targetState = selectedScreen,
                    transitionSpec = { fadeIn(tween(900)) togetherWith fadeOut(tween(900)) },
                    modifier = Modifier.fillMaxSize(),
                    label = "screen_transition",
                ) { screen ->
                    when {
                        // 0: Plugin WebView - shown when the provider hands auth off to a browser page
                        screen == 0 -> {
                            // The login URL is read from the current UI state on each
                            // recomposition and also decides whether a skip button is offered.
                            val loginPageUrl = uiState.addonLoginUrl
                            StremioLoginWebView(
                                url = loginPageUrl,
                                showSkipButton = shouldShowSkipButton(loginPageUrl),
                                onLoginSuccess = { authKey, email ->
                                    appViewModel.onLoginSuccess(authKey, email)
                                },
                                onSkip = { appViewModel.skipLogin() },
                                modifier = Modifier.fillMaxSize(),
                            )
                        }

                        // 1: Stremio add-on URLs setup wizard
                        screen == 1 -> {
                            // The completion callback reports whether an integrated plugin was set
                            // up.
                            SetupWizard(
                                isIntegratedPlugin = uiState.isIntegratedPlugin,
                                onComplete = { hasIntegratedPlugin ->
                                    appViewModel.onSetupComplete(hasIntegratedPlugin)
                                },
                                modifier = Modifier.fillMaxSize(),
                            )
                        }

                        // 2: Splash Screen; when it finishes, go to the profile picker or the app
                        screen == 2 -> {
                            // Clears the process-wide flag first, so later re-reads keyed on
                            // splashKey do not replay the splash; then sets the picker from the
                            // setting and arms the PIN gate only when no picker will be shown.
                            SplashScreen(
                                onSplashFinished = {
                                    SelviViaApplication.shouldShowSplash = false
                                    showSplash = false
                                    showProfilePicker = shouldShowWhosWatching
                                    val activeProfile = uiState.activeProfile
                                    if (activeProfile != null && activeProfile.hasPinSet && !showProfilePicker) {
                                        // Arming records the profile key and name that the overlay
                                        // will unlock, and clears any old error or loading state
                                        // so the overlay opens fresh.
                                        requiresPinOnResume = true
                                        resumePinProfileKey = activeProfile.profileKey
                                        resumePinProfileName = activeProfile.name
                                        resumePinError = null
                                        resumePinLoading = false
                                    }
                                },
                                modifier = Modifier.fillMaxSize(),
                            )
                        }

                        // 3: Who's Watching (profile picker - row layout)
                        screen == 3 -> {
                            // Profiles are collected only while the picker is composed; an empty
                            // list opens profile creation and removes the cancel action.
                            val currentProfiles by appViewModel.profiles.collectAsStateWithLifecycle()
                            // Reads the UI state once so every argument below uses the same
                            // snapshot.
                            val currentUiState = uiState

                            // Picking or managing a profile switches to it and closes the picker;
                            // a protected profile goes through onValidatePin, which switches only
                            // when the PIN is valid.
                            WhoIsWatchingScreen(
                                profiles = currentProfiles,
                                activeProfile = currentUiState.activeProfile,
                                onProfileSelected = { profileKey ->
                                    appViewModel.switchProfile(profileKey)
                                    showProfilePicker = false
                                },
                                onSelectProfileToManage = { profileKey ->
                                    appViewModel.switchProfile(profileKey)
                                    showProfilePicker = false
                                },
                                onAddProfile = { name, color, pin ->
                                    appViewModel.createProfile(name, color, pin)
                                },
                                onUpdateProfile = { profile ->
                                    appViewModel.updateProfile(profile)
                                },
                                onDeleteProfile = { profileKey ->
                                    appViewModel.deleteProfile(profileKey)
                                },
                                onGeneratePin = {
                                    appViewModel.generatePin()
                                },
                                onValidatePin = { profileKey, pin, callback ->
                                    appViewModel.validatePin(profileKey, pin) { isValid ->
                                        if (isValid) {
                                            // Switches and closes the picker before reporting
                                            // success, so the passed callback runs after the state
                                            // change.
                                            appViewModel.switchProfile(profileKey)
                                            showProfilePicker = false
                                        }
                                        callback(isValid)
                                    }
                                },
                                onValidatePinForDeletion = { profileKey, pin, callback ->
                                    appViewModel.validatePin(profileKey, pin, callback)
                                },
                                onValidatePinForProfileManagement = { _, pin, callback ->
                                    val handled = appViewModel.tryRegisterPinFailedAttempt()
                                    appViewModel.verifyMasterPin(pin) { isValid ->
                                        if (isValid) appViewModel.resetPinFailedAttempts()
                                        // tryRegisterPinFailedAttempt runs before the master PIN
                                        // check, and its result is returned at once as handled,
                                        // while the check reports later through the callback; a
                                        // valid PIN resets the failed-attempt count.
                                        callback(isValid)
                                    }
                                    handled
                                },
                                isPremiumRequired = currentUiState.isPremiumRequired,
                                maxProfiles = currentUiState.maxProfiles,
                                modifier = Modifier.fillMaxSize(),
                                activeProviderBackground = currentUiState.activeProviderBackground,
                                startOnNewProfile = currentProfiles.isEmpty(),
                                onCancel =
                                    if (currentProfiles.isNotEmpty()) {
                                        { showProfilePicker = false }
                                    } else {
                                        // A null cancel action means the picker cannot be
                                        // dismissed, which happens exactly when there are no
                                        // profiles yet.
                                        null
                                    },
                                onImportProfile = { pin ->
                                    importProfileAction(appViewModel, pin)
                                },
                                failedAttempts = currentUiState.failedPinAttempts,
                                maxFailedAttempts = currentUiState.maxPinAttempts,
                                isLocked = currentUiState.isPinLocked,
                            )
                        }

                        // 4: Main App Content - keeps PreloadedAppContent active for instant profile switching
                        else -> {
                            // Stacking Box: the preloaded content comes first, with the PIN
                            // overlay on top while the gate is armed.
                            Box(modifier = Modifier.fillMaxSize()) {
                                // The preloaded content stays composed under the overlay, so
                                // unlocking shows it without rebuilding it.
                                preloadedContentWrapper.Content(
                                    modifier = Modifier.fillMaxSize(),
                                )

                                // PIN entry for resume (only when profile has PIN),
                                // drawn over the content rather than as a separate screen
                                if (requiresPinOnResume) {
                                    // Linked Android TV account: validate against the active profile only;
                                    // otherwise validate against all profiles
                                    val backgroundValidatePin: (String, (Boolean) -> Unit) -> Unit =
                                        if (androidTvAccount.isLinked) {
                                            { pin, callback ->
                                                val activeProfile = uiState.activeProfile
                                                // For a linked account only the active profile's PIN
                                                // is checked; with no active profile the callback
                                                // gets false and nothing is validated.
                                                if (activeProfile != null) {
                                                    appViewModel.validatePin(activeProfile.profileKey, pin, callback)
                                                } else {
                                                    callback(false)
                                                }
                                            }
                                        } else {
                                            { pin, callback ->
                                                appViewModel.validatePinAcrossProfiles(pin, callback)
                                            }
                                        }

                                    // The PIN and its confirmation both have a fixed length of 4;
                                    // the lockout is shown in whole seconds by integer division,
                                    // so a pinLockoutMs of 30000 gives 30 and 1500 gives 1.
                                    PinOverlay(
                                        title = stringResource(R.string.resume_pin_title),
                                        description =
                                            stringResource(
                                                R.string.resume_pin_description,
                                                resumePinProfileName ?: stringResource(R.string.the_current_profile),
                                            ),
                                        mode = PinMode.ENTER,
                                        pinLength = 4,
                                        shouldFocus = true,
                                        onValidatePin = backgroundValidatePin,
                                        onPinValidated = { validatedPin ->
                                            requiresPinOnResume = false
                                            resumePinLoading = true

                                            val profileKey = resumePinProfileKey
                                            if (profileKey == null) {
                                                // With no recorded key there is nothing to switch
                                                // to; the gate is already false, so the overlay
                                                // closes without a profile switch.
                                                resumePinLoading = false
                                                return@PinOverlay
                                            }

                                            appViewModel.switchProfile(
                                                profileKey = profileKey,
                                                pinDecrypt = validatedPin,
                                            ) { switchResult ->
                                                resumePinLoading = false
                                                // The gate was lowered before the switch, so the
                                                // overlay hides while it runs. Success or NoSync
                                                // clears the error; removal from the device opens
                                                // the picker; an error shows its message and raises
                                                // the gate again.
                                                when (switchResult) {
                                                    SwitchResult.Success, SwitchResult.NoSync -> {
                                                        resumePinError = null
                                                    }

                                                    SwitchResult.ProfileRemovedFromDevice -> {
                                                        resumePinError = null
                                                        // The profile is gone from this device, so the
                                                        // picker takes over from the main app.
                                                        showProfilePicker = true
                                                    }

                                                    is SwitchResult.Error -> {
                                                        resumePinError = switchResult.message
                                                        requiresPinOnResume = true // allow retry
                                                    }
                                                }
                                            }
                                        },
                                        onCreatePin = { pin, confirmPin, callback ->
                                            if (pin == confirmPin) {
                                                // Update active profile with new PIN
                                                uiState.activeProfile?.let { profile ->
                                                    appViewModel.updateProfile(
                                                        profile.copy(
                                                            pin = pin,
                                                            pinUpdatedAt = System.currentTimeMillis(),
                                                        ),
                                                    ) { success ->
                                                        if (success) callback(true, null)
                                                        else callback(false, "Failed to save PIN")
                                                    }
                                                } ?: callback(false, "No active profile")
                                            } else {
                                                // Mismatched entries are rejected here without
                                                // calling the view model.
                                                callback(false, "PINs do not match")
                                            }
                                        },
                                        onCancel = null, // the overlay can't be dismissed
                                        onReset = {
                                            // Linked Android TV account: reset the active profile's PIN only;
                                            // otherwise reset the PIN of the profile being resumed
                                            if (androidTvAccount.isLinked) {
                                                // For a linked account the active profile is saved
                                                // with no PIN and the save result is ignored; if
                                                // that leaves hasPinSet false, the reset effect
                                                // above lowers the gate.
                                                val profile = uiState.activeProfile
                                                if (profile != null) {
                                                    appViewModel.updateProfile(
                                                        profile.copy(pin = null, pinUpdatedAt = System.currentTimeMillis()),
                                                        callback = {},
                                                    )
                                                }
                                            } else if (resumePinProfileKey != null) {
                                                // Otherwise the recorded resume profile's PIN is
                                                // reset by its key, and nothing happens when no key
                                                // was recorded.
                                                appViewModel.resetPin(resumePinProfileKey!!)
                                            }
                                        },
                                        onGenerateCode = {
                                            appViewModel.generatePinResetCode()
                                        },
                                        onValidateCode = { code, callback ->
                                            if (appViewModel.verifyResetCode(code)) {
                                                // The code is verified first and used for the reset
                                                // only after that; then the overlay is told it
                                                // succeeded.
                                                appViewModel.resetPinWithCode(code)
                                                callback(true)
                                            } else {
                                                callback(false)
                                            }
                                        },
                                        errorMessage = resumePinError ?: "",
                                        isLoading = resumePinLoading,
                                        requiredPinLength = 4,
                                        requiredConfirmPinLength = 4,
                                        maxAttempts = uiState.maxPinAttempts,
                                        currentAttempts = uiState.failedPinAttempts,
                                        timeoutSeconds = uiState.pinLockoutMs / 1000,
                                        isPremiumRequired = uiState.isPremiumRequired,
                                        modifier = Modifier,
                                    )
                                }
                            }
                        }
                    }
                }

                // Update prompt: start, dismiss or retry the in-app update
                UpdateAvailableDialogHost(
                    appViewModel = appViewModel,
                    onUpdate = CheckForUpdate(appViewModel),
                    onDismiss = DismissUpdate(appViewModel),
                    onRetry = RetryUpdate(appViewModel),
                )

                // Show toast when internally profile was removed
                var showProfileRemovedToast by remember { mutableStateOf(false) }
                // Copies the one-shot flag into a local toast flag and clears the source, so the
                // next removal event sets it true again and re-runs this effect.
                LaunchedEffect(profileRemovedFromDevice) {
                    if (profileRemovedFromDevice) {
                        showProfileRemovedToast = true
                        profileRemovedFromDevice = false
                    }
                }
                // The toast stays until it is dismissed, and dismissing clears only the local
                // flag.
                if (showProfileRemovedToast) {
                    ProfileDeletedToast(
                        modifier =
                            Modifier
                                .align(Alignment.BottomStart)
                                .padding(bottom = 48.dp, start = 32.dp),
                        onDismiss = { showProfileRemovedToast = false },
                        message = stringResource(R.string.profile_removed_from_device),
                    )
                }

                // Show toast when profile was deleted
                deletedProfileName?.let { name ->
                    var toastVisible by remember { mutableStateOf(true) }
                    // toastVisible is remembered inside the let block. When a dismissal clears the
                    // name, the block leaves the composition, so the next deleted name starts with
                    // a fresh visible toast. A new name that arrives while a toast is shown reuses
                    // the same flag.
                    if (toastVisible) {
                        // Dismissing hides the toast and clears the name written by the
                        // deleted-profile collector.
                        ProfileDeletedToast(
                            modifier =
                                Modifier
                                    .align(Alignment.BottomStart)
                                    .padding(bottom = 48.dp, start = 32.dp),
                            onDismiss = {
                                toastVisible = false
                                deletedProfileName = null
                            },
                            message = stringResource(R.string.profile_deleted_message, name),
                        )
                    }
                }
            }
        }
    }
