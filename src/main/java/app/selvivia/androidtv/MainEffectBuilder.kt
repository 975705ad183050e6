/*
 * Implements a one-argument function whose receiver and field types are chosen by classId, with
 * every field stored as Any? and cast inside its branch. Kind 0 takes a DisposableEffectScope,
 * registers a ProfileStateObserver built from the state fields on the lifecycle owner, and returns
 * the dispose result. Any other kind takes a LazyListScope, adds a fixed sequence of settings rows
 * that reuse the same fields in other roles, and returns Unit.
 */
package app.selvivia.androidtv

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.LifecycleOwner
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.components.InfoDrawerItem5
import app.selvivia.androidtv.ui.screens.settings.DeviceSettingsPaneItem2
import app.selvivia.androidtv.ui.screens.settings.DeviceSettingsPaneItem3
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.ui.screens.settings.deviceSettingsPaneLambda1
import app.selvivia.androidtv.ui.screens.settings.deviceSettingsPaneLambda2
import app.selvivia.androidtv.ui.screens.settings.deviceSettingsPaneLambda3
import app.selvivia.androidtv.ui.screens.settings.deviceSettingsPaneLambda4
import app.selvivia.androidtv.ui.screens.settings.deviceSettingsPaneLambda5

/**
 * Kind 0: lifecycle effect that installs [ProfileStateObserver] and removes it on dispose.
 * Other kinds: the device settings pane's list content.
 */
internal class MainEffectBuilder(
    private val classId: Int,
    private val lifecycleOwner: Any?,
    private val currentShowSplash: Any?,
    private val currentShowProfilePicker: Any?,
    private val currentShowWhosWatching: Any?,
    private val showProfilePicker: Any?,
    private val requiresPinOnResume: Any?,
    private val resumePinProfileKey: Any?,
    private val resumePinProfileName: Any?,
    private val resumePinError: Any?,
    private val resumePinLoading: Any?,
    private val currentActiveProfile: Any?,
    private val returnedFromDrawer: Any?,
) : (Any?) -> Any? {
    /**
     * Each field is cast to what its branch needs; a field of another type for the chosen classId
     * throws ClassCastException when invoked.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?): Any? {
        when (classId) {
            0 -> {
                // The receiver must be the scope of a DisposableEffect, and this branch returns
                // that scope's onDispose result.
                val scope = receiver as DisposableEffectScope
                // The observer takes State parameters for its read-only inputs, and MutableState
                // satisfies them, so one cast type serves both readable and writable fields.
                val observer =
                    ProfileStateObserver(
                        currentShowSplash as MutableState<Boolean>,
                        currentShowProfilePicker as MutableState<Boolean>,
                        currentShowWhosWatching as MutableState<Boolean>,
                        showProfilePicker as MutableState<Boolean>,
                        requiresPinOnResume as MutableState<Boolean>,
                        resumePinProfileKey as MutableState<String?>,
                        resumePinProfileName as MutableState<String?>,
                        resumePinError as MutableState<String?>,
                        resumePinLoading as MutableState<Boolean>,
                        currentActiveProfile as MutableState<Profile?>,
                        returnedFromDrawer as MutableState<Boolean>,
                    )
                // Once added to the owner's lifecycle, the observer receives the events up to the
                // current state at once.
                val owner = lifecycleOwner as LifecycleOwner
                owner.lifecycle.addObserver(observer)
                // The returned result removes the same observer from the same owner when the
                // effect leaves the composition or its keys change.
                return scope.onDispose { owner.lifecycle.removeObserver(observer) }
            }

            else -> {
                // With a LazyListScope receiver, the rows are added in the order below, which is
                // also their order in the list.
                val content = receiver as LazyListScope
                // item is called without a key, so each row is identified by its position.
                content.item {
                    deviceSettingsPaneLambda1()
                }
                content.item {
                    deviceSettingsPaneLambda2()
                }
                content.item {
                    // Here the fields play other roles: lifecycleOwner is the SettingsViewModel,
                    // requiresPinOnResume and resumePinProfileKey are FocusRequesters, and
                    // resumePinProfileName and resumePinError are callbacks.
                    InfoDrawerItem5(
                        lifecycleOwner as SettingsViewModel,
                        requiresPinOnResume as FocusRequester,
                        resumePinProfileKey as FocusRequester,
                        resumePinProfileName as () -> Unit,
                        resumePinError as (List<String>) -> Unit,
                        currentShowSplash as MutableState<Boolean>,
                        showProfilePicker as MutableState<Boolean>,
                    )
                }
                content.item {
                    // Uses the same view model, focus requester and callbacks as the row above;
                    // its own Boolean state is currentShowProfilePicker.
                    DeviceSettingsPaneItem2(
                        lifecycleOwner as SettingsViewModel,
                        requiresPinOnResume as FocusRequester,
                        resumePinProfileName as () -> Unit,
                        resumePinError as (List<String>) -> Unit,
                        currentShowProfilePicker as MutableState<Boolean>,
                        showProfilePicker as MutableState<Boolean>,
                    )
                }
                content.item {
                    deviceSettingsPaneLambda3()
                }
                content.item {
                    deviceSettingsPaneLambda4()
                }
                content.item {
                    // resumePinLoading supplies the Context here, and currentShowWhosWatching is
                    // this row's own Boolean state.
                    DeviceSettingsPaneItem3(
                        lifecycleOwner as SettingsViewModel,
                        requiresPinOnResume as FocusRequester,
                        resumePinProfileName as () -> Unit,
                        resumePinError as (List<String>) -> Unit,
                        currentShowWhosWatching as MutableState<Boolean>,
                        showProfilePicker as MutableState<Boolean>,
                        resumePinLoading as Context,
                    )
                }
                content.item {
                    // Same builder as the previous row, with currentActiveProfile cast to serve as
                    // its own Boolean state.
                    DeviceSettingsPaneItem3(
                        lifecycleOwner as SettingsViewModel,
                        requiresPinOnResume as FocusRequester,
                        resumePinProfileName as () -> Unit,
                        resumePinError as (List<String>) -> Unit,
                        currentActiveProfile as MutableState<Boolean>,
                        showProfilePicker as MutableState<Boolean>,
                        resumePinLoading as Context,
                    )
                }
                content.item {
                    // A further DeviceSettingsPaneItem2 row, bound to returnedFromDrawer as its
                    // own state.
                    DeviceSettingsPaneItem2(
                        lifecycleOwner as SettingsViewModel,
                        requiresPinOnResume as FocusRequester,
                        resumePinProfileName as () -> Unit,
                        resumePinError as (List<String>) -> Unit,
                        returnedFromDrawer as MutableState<Boolean>,
                        showProfilePicker as MutableState<Boolean>,
                    )
                }
                content.item {
                    // The last row of the pane.
                    deviceSettingsPaneLambda5()
                }

                // Returns Unit because this branch only adds rows and produces no result.
                return Unit
            }
        }
    }
}
