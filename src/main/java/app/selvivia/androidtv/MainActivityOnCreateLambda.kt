/*
 * Builds callbacks whose behaviour is chosen by classId, with captured values stored as untyped
 * fields and cast back inside invoke. Branch 0 composes the startup flow: a splash, then either a
 * profile picker or a PIN check, then the main app. Deep links, the deleted-profile notice and the
 * update dialog are held back while those screens are showing. Branch 1 hosts one dialog
 * back-stack entry. Branches 2 and 3 apply a chosen avatar to a profile and reset caller state,
 * and any other classId records focus on a discover item.
 */
package app.selvivia.androidtv

import android.content.Context
import android.net.Uri

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.DialogNavigator
import androidx.navigation.compose.LocalOwnersProvider

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.AppUiState
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.SelviViaApp
import app.selvivia.androidtv.ui.components.ErrorDialog
import app.selvivia.androidtv.ui.components.PinDialogMode
import app.selvivia.androidtv.ui.components.PinEntryDialog
import app.selvivia.androidtv.ui.components.UpdateDialog
import app.selvivia.androidtv.ui.screens.discover.DiscoverViewModel

class MainActivityOnCreateLambda : (Any?, Any?) -> Unit {
    /**
     * Picks the branch of invoke: 0 is the startup UI, 1 the dialog entry host, 2 and 3 the avatar
     * handlers, and every other value the discover focus handler.
     */
    val classId: Int
    /**
     * Each field changes type with classId, for example MainActivity in branch 0,
     * NavBackStackEntry in 1, a (Profile) -> Unit in 2 and 3, and DiscoverViewModel otherwise; a
     * value of the wrong type fails with ClassCastException when invoke casts it.
     */
    val activity: Any?
    val uiState: Any?
    val appViewModel: Any?
    val showWhosWatchingSetting: Any?
    val activityContext: Any?

    constructor(
        activity: MainActivity,
        uiState: MutableState<AppUiState>,
        appViewModel: AppViewModel,
        showWhosWatchingSetting: MutableState<Boolean>,
        activityContext: Context,
    ) {
        // This constructor always produces branch 0, so its fields carry the startup UI's real
        // types.
        classId = 0
        this.activity = activity
        this.uiState = uiState
        this.appViewModel = appViewModel
        this.showWhosWatchingSetting = showWhosWatchingSetting
        this.activityContext = activityContext
    }

    /**
     * The order here differs from the first constructor, with showWhosWatchingSetting before
     * appViewModel, so positional callers must follow this order.
     */
    constructor(
        activity: Any?,
        uiState: Any?,
        showWhosWatchingSetting: Any?,
        appViewModel: Any?,
        activityContext: Any?,
        classId: Int,
    ) {
        this.classId = classId
        this.activity = activity
        this.uiState = uiState
        this.showWhosWatchingSetting = showWhosWatchingSetting
        this.appViewModel = appViewModel
        this.activityContext = activityContext
    }

    /**
     * p1 and p2 depend on the branch: Composer and change flags in 0 and 1, avatar key and
     * timestamp in 2 and 3, and item and column index otherwise.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ) {
        when (classId) {
            0 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                // Content is composed unless both the changed flags and the composer allow
                // skipping; in that case the else branch skips the whole group instead.
                if ((changed and 0xb) != 2 || !composer.skipping) {
                    val mainActivity = activity as MainActivity
                    val viewModel = appViewModel as AppViewModel
                    @Suppress("UNCHECKED_CAST")
                    val appUiState = uiState as State<AppUiState>
                    @Suppress("UNCHECKED_CAST")
                    val showWhosWatching = showWhosWatchingSetting as MutableState<Boolean>
                    val context = activityContext as Context
                    val content: @Composable () -> Unit = {
                        var showSplash by remember {
                            // remember reads the application flag only on first composition, so
                            // later changes to it do not bring the splash back.
                            mutableStateOf(SelviViaApplication.shouldShowSplash)
                        }
                        var showStartupPicker by remember { mutableStateOf(false) }
                        var pendingRoute by remember { mutableStateOf<String?>(null) }
                        var pinCancelled by remember { mutableStateOf(false) }
                        var pickerRequested by remember { mutableStateOf(false) }
                        var deletedProfileName by remember { mutableStateOf<String?>(null) }
                        var showPinDialog by remember { mutableStateOf(false) }
                        var pinProfileId by remember { mutableStateOf<String?>(null) }
                        var pinProfileName by remember { mutableStateOf<String?>(null) }
                        var pinVerifying by remember { mutableStateOf(false) }
                        var pinError by remember { mutableStateOf<String?>(null) }
                        LaunchedEffect(Unit) {
                            // The name is only stored here; the notice waits below until the PIN
                            // dialog is closed.
                            viewModel.profileDeleted.collect { deleted ->
                                deletedProfileName = deleted.name
                            }
                        }
                        LaunchedEffect(Unit) {
                            // pickerRequested stays true until a profile is picked and feeds the
                            // picker's final flag, alongside pinCancelled and the who's-watching
                            // setting.
                            viewModel.refreshRequested.collect {
                                showStartupPicker = true
                                pickerRequested = true
                            }
                        }
                        val pendingDeepLinkState =
                            mainActivity._pendingDeepLink.collectAsStateWithLifecycle()
                        val pendingDeepLink: Uri? = pendingDeepLinkState.value
                        LaunchedEffect(pendingDeepLink, showSplash) {
                            // If the splash, picker or PIN dialog is up, the link is not handled
                            // here and stays in _pendingDeepLink, which SelviViaApp also receives.
                            val deepLink =
                                pendingDeepLinkState.value ?: return@LaunchedEffect
                            // Links wait until a profile is chosen and unlocked.
                            if (!showSplash && !showStartupPicker && !showPinDialog) {
                                // The effect is keyed only on the link and showSplash, so closing
                                // the picker or PIN dialog later does not rerun this check by
                                // itself.
                                viewModel.handleIncomingLink(deepLink)
                            }
                        }
                        val lifecycleOwner = LocalLifecycleOwner.current
                        val currentActiveProfile = appUiState.value.activeProfile
                        val currentProfileState = rememberUpdatedState(currentActiveProfile)
                        val currentShowSplashState = rememberUpdatedState(showSplash)
                        val currentShowStartupPickerState = rememberUpdatedState(showStartupPicker)
                        val currentShowWhosWatchingState = rememberUpdatedState(showWhosWatching.value)
                        DisposableEffect(lifecycleOwner) {
                            // The observer is created once per lifecycleOwner, so it reads the
                            // rememberUpdatedState holders to see current values without being
                            // registered again.
                            val observer =
                                LifecycleEventObserver { _, event ->
                                    if (event == Lifecycle.Event.ON_STOP &&
                                        !currentShowSplashState.value &&
                                        !currentShowStartupPickerState.value
                                    ) {
                                        // Runs on ON_STOP only when neither splash nor picker is
                                        // showing. Example: the who's-watching setting is off and
                                        // the active profile has a PIN, so the PIN dialog is
                                        // already up when the user returns.
                                        val active = currentProfileState.value
                                        if (currentShowWhosWatchingState.value) {
                                            // Reset so the picker's flag comes from the setting
                                            // rather than from an earlier cancelled PIN entry.
                                            pinCancelled = false
                                            showStartupPicker = true
                                        } else if (active?.hasPin == true) {
                                            // Filled here directly, since the effect keyed on
                                            // showPinDialog does not rerun when the dialog is
                                            // already open.
                                            pinProfileId = active?.id
                                            pinProfileName = active?.name
                                            // Clearing these stops an old error or busy state from
                                            // an earlier attempt from reappearing.
                                            pinError = null
                                            pinVerifying = false
                                            showPinDialog = true
                                        }
                                    }
                                }
                            lifecycleOwner.lifecycle.addObserver(observer)
                            // Removing the observer on dispose stops an old owner from still
                            // reopening the gates after the key changes or the composition ends.
                            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
                        }
                        LaunchedEffect(showPinDialog, appUiState.value.activeProfile) {
                            // The dialog below shows only when pinProfileId is non-null. Example:
                            // after the splash, showPinDialog becomes true with a null id, this
                            // effect fills in the id and name, and the dialog appears on the next
                            // recomposition.
                            if (showPinDialog) {
                                val active = appUiState.value.activeProfile
                                pinProfileId = active?.id
                                pinProfileName = active?.name
                            }
                        }

                        if (showSplash) {
                            SplashScreen(
                                deviceState = appUiState.value.deviceState,
                                onComplete = {
                                    showSplash = false
                                    val active = appUiState.value.activeProfile
                                    if (showWhosWatching.value && appUiState.value.profiles.size > 1) {
                                        // The picker opens only when there are at least two
                                        // profiles; with one profile and the setting on, control
                                        // falls through to the PIN check.
                                        showStartupPicker = true
                                    } else if (active?.hasPin == true) {
                                        // Left null on purpose: the effect keyed on showPinDialog
                                        // fills them from the current active profile.
                                        pinProfileId = null
                                        pinProfileName = null
                                        pinError = null
                                        pinVerifying = false
                                        showPinDialog = true
                                    }
                                },
                                modifier = Modifier.fillMaxSize()
                            )
                        } else if (!showStartupPicker && appUiState.value.activeProfile != null) {
                            // Reached only when the picker is down and a profile is active; if
                            // activeProfile is null, the else branch shows the picker even though
                            // showStartupPicker is false.
                            SelviViaApp(
                                pendingRoute,
                                { pendingRoute = null },
                                mainActivity._pendingDeepLink,
                                { mainActivity._pendingDeepLink.value = null },
                                Modifier.fillMaxSize(),
                            )
                            // The PIN dialog is drawn over the already composed app, so it needs
                            // the resolved profile id before it shows anything.
                            if (showPinDialog && pinProfileId != null) {
                                // An opaque full-screen box hides the app's content behind the
                                // dialog while the PIN is unverified.
                                Box(
                                    Modifier
                                        .fillMaxSize()
                                        .background(Color.Black)
                                )
                                PinEntryDialog(
                                    PinDialogMode.VERIFY,
                                    { pin ->
                                        val profileId = pinProfileId
                                        // The id is read into a local first, so a later change to
                                        // pinProfileId cannot alter which profile this submission
                                        // checks.
                                        if (profileId != null) {
                                            // pinVerifying stays true until the view model's
                                            // callback resets it, whatever the result.
                                            pinVerifying = true
                                            pinError = null
                                            viewModel.verifyProfilePin(profileId, pin, context) { error ->
                                                pinVerifying = false
                                                pinError = error
                                                // A null error means success and closes the dialog;
                                                // any other value keeps it open and shows the error
                                                // text.
                                                if (error == null) {
                                                    showPinDialog = false
                                                    pinProfileId = null
                                                    pinProfileName = null
                                                }
                                            }
                                        }
                                    },
                                    {
                                        // Cancelling does not keep the app open: it switches to
                                        // the picker and sets pinCancelled, which makes the
                                        // picker's final flag true.
                                        showPinDialog = false
                                        pinProfileId = null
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
                            // Shown whenever the splash is done and the app branch is not taken,
                            // meaning the picker was requested or there is no active profile.
                            StartupProfilePicker(
                                appUiState.value.profiles,
                                appUiState.value.activeProfile?.id.orEmpty(),
                                { profile: Profile ->
                                    pinCancelled = false
                                    // Picking a profile clears every picker flag before handing
                                    // the choice to selectProfile; this lambda does not open the
                                    // PIN dialog itself.
                                    pickerRequested = false
                                    showStartupPicker = false
                                    viewModel.selectProfile(profile.id)
                                },
                                viewModel::createProfile,
                                viewModel::updateProfile,
                                viewModel::deleteProfile,
                                { profileId: String ->
                                    appUiState.value.profiles.firstOrNull { it.id == profileId }
                                },
                                viewModel::setProfilePin,
                                viewModel::clearProfilePin,
                                { route: String ->
                                    showStartupPicker = false
                                    // Held until SelviViaApp calls back to clear it after using it.
                                    pendingRoute = route
                                },
                                pinCancelled || showWhosWatching.value || pickerRequested,
                                Modifier.fillMaxSize()
                            )
                        }
                        if (!showPinDialog) {
                            // While the PIN dialog is up, the deleted name is kept, so the notice
                            // appears once the dialog closes.
                            val deletedName = deletedProfileName
                            if (deletedName != null) {
                                // Dismissing clears the name, and the notice stays away until
                                // profileDeleted emits again.
                                ErrorDialog(
                                    stringResource(R.string.profile_deleted_title),
                                    stringResource(
                                        R.string.profile_deleted_message,
                                        deletedName
                                    ),
                                    stringResource(R.string.action_ok),
                                    null,
                                    onDismiss = { deletedProfileName = null }
                                )
                            }
                        }
                        val availableUpdate by viewModel.updateAvailable.collectAsStateWithLifecycle()
                        val updateDownloadState by viewModel.downloadState.collectAsStateWithLifecycle()
                        if (
                            !showSplash &&
                                !showStartupPicker &&
                                !showPinDialog &&
                                appUiState.value.activeProfile != null
                        ) {
                            // The update prompt needs every gate down and an active profile;
                            // otherwise availableUpdate stays collected and the prompt appears
                            // once those hold.
                            val update = availableUpdate
                            if (update != null) {
                                UpdateDialog(
                                    update = update,
                                    downloadState = updateDownloadState,
                                    onDownloadRequested = {
                                        viewModel.downloadUpdate()
                                    },
                                    onInstallRequested = {
                                        viewModel.installUpdate()
                                    },
                                    onClearError = {
                                        viewModel.clearUpdateError()
                                    }
                                )
                            }
                        }
                    }
                    // Composable lambdas are compiled to (Composer, Int) -> Unit.
                    @Suppress("UNCHECKED_CAST")
                    (content as (Composer, Int) -> Unit)(composer, changed)
                } else {
                    // Skipping here leaves the previously composed content unchanged.
                    composer.skipToGroupEnd()
                }
            }

            // Here the fields hold navigation objects: appViewModel is the DialogNavigator,
            // showWhosWatchingSetting the list of dialogs to dispose, activity the entry,
            // activityContext its destination and uiState the saveable state holder.
            1 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                if ((changed and 0xb) != 2 || !composer.skipping) {
                    val dialogNavigator = appViewModel as DialogNavigator
                    @Suppress("UNCHECKED_CAST")
                    val dialogsToDispose = showWhosWatchingSetting as SnapshotStateList<NavBackStackEntry>
                    val entryState = activity as NavBackStackEntry
                    val destination = activityContext as DialogNavigator.Destination
                    val localSaveableStateHolder = uiState as SaveableStateHolder
                    val content: @Composable () -> Unit = {
                        DisposableEffect(entryState) {
                            // The entry stays in the list while its dialog is composed. On dispose
                            // the navigator is told its transition is complete before the entry is
                            // removed.
                            dialogsToDispose.add(entryState)
                            onDispose {
                                dialogNavigator.onTransitionComplete(entryState)
                                dialogsToDispose.remove(entryState)
                            }
                        }
                        entryState.LocalOwnersProvider(localSaveableStateHolder) {
                            // Wrapping the content gives the destination's composables this entry
                            // as their owners, and keeps its saved state under the given holder.
                            destination.content(entryState)
                        }
                    }
                    @Suppress("UNCHECKED_CAST")
                    (content as (Composer, Int) -> Unit)(composer, changed)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            // Here uiState is the Profile being edited. The copy changes only avatarKey and
            // avatarUpdatedAt, so the id passed to the (String) -> Unit callback matches the
            // updated profile.
            2 -> {
                val avatarKey = p1 as String
                val avatarUpdatedAt = (p2 as Number).toLong()
                @Suppress("UNCHECKED_CAST")
                (activity as (Profile) -> Unit)(
                    (uiState as Profile).copy(
                        avatarKey = avatarKey,
                        avatarUpdatedAt = avatarUpdatedAt,
                    ),
                )
                // Clears a caller-held String? state after the update has been dispatched.
                @Suppress("UNCHECKED_CAST")
                (activityContext as MutableState<String?>).value = null
                @Suppress("UNCHECKED_CAST")
                (showWhosWatchingSetting as (String) -> Unit)((uiState as Profile).id)
                // Unlike branch 3, this branch finishes by calling a no-argument callback.
                @Suppress("UNCHECKED_CAST")
                (appViewModel as () -> Unit)()
            }

            // Same avatar update as branch 2, but the String? state is held in appViewModel and a
            // Boolean state is also set to false; no final callback is called.
            3 -> {
                val avatarKey = p1 as String
                val avatarUpdatedAt = (p2 as Number).toLong()
                @Suppress("UNCHECKED_CAST")
                (activity as (Profile) -> Unit)(
                    (uiState as Profile).copy(
                        avatarKey = avatarKey,
                        avatarUpdatedAt = avatarUpdatedAt,
                    ),
                )
                @Suppress("UNCHECKED_CAST")
                (appViewModel as MutableState<String?>).value = null
                @Suppress("UNCHECKED_CAST")
                (activityContext as MutableState<Boolean>).value = false
                @Suppress("UNCHECKED_CAST")
                (showWhosWatchingSetting as (String) -> Unit)((uiState as Profile).id)
            }

            else -> {
                // Focusing a discover item writes 3 both to the int state and to focusedRowIndex,
                // and uses the item's position as focusedColumn.
                val item = p1 as MetaPreview
                // The index is used only as focusedColumn.
                val index = (p2 as Number).toInt()
                (appViewModel as MutableIntState).intValue = 3
                (activity as DiscoverViewModel).setFocusedItem(item)
                (uiState as FocusStateViewModel).updateDiscoverLiveState(
                    focusZoneId = "content",
                    focusedRowIndex = 3,
                    focusedItemId = item.id,
                    focusedColumn = index,
                )
                // In this branch showWhosWatchingSetting holds a plain String? value, which is
                // copied into the caller's state.
                @Suppress("UNCHECKED_CAST")
                (activityContext as MutableState<String?>).value =
                    showWhosWatchingSetting as String?
            }
        }
    }
}
