/*
 * Moves focus into a settings pane once a focus restore has been requested, and reports a failed
 * attempt at most once. Each run exits unless shouldAutoFocus is set and focusRestoreTrigger is
 * positive. Otherwise it waits two frames, asks settingFocusRequester for focus when
 * pendingFocusKey holds a key and firstItemFocusRequester when it does not, and then clears
 * pendingFocusKey and sets focusRestoreTrigger back to 0. hasReportedFocusFailure is the latch
 * that limits the diagnostic to one report, and classId only chooses the location label sent with
 * it.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.`BorderKt$$ExternalSyntheticLambda1`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Stack
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.DiagnosticReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.coroutines.coroutineContext

/**
 * hasReportedFocusFailure and pendingFocusKey are typed MutableState<Any?> but are cast to Boolean
 * and String? when read. They must therefore hold a non-null Boolean and a String or null, or the
 * casts throw.
 */
class DeviceSettingsPaneKtDeviceSettingsPane51(
    val shouldAutoFocus: Boolean,
    val settingFocusRequester: FocusRequester,
    val firstItemFocusRequester: FocusRequester,
    val diagnosticReporter: DiagnosticReporter,
    val viewModel: SettingsViewModel,
    val focusRestoreTrigger: ParcelableSnapshotMutableIntState,
    val pendingFocusKey: MutableState<Any?>,
    val hasReportedFocusFailure: MutableState<Any?>,
    val classId: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * Runs in the caller's coroutine. The scope argument is not used, and the frame clock is
     * looked up in the current coroutineContext.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (classId) {
            0 -> {
                // A trigger of 0 or less means no restore is pending. Because the end of this
                // branch resets the trigger to 0, later runs stop here until something increments
                // it again.
                if (!shouldAutoFocus || focusRestoreTrigger.intValue <= 0) {
                    return
                } else {
                    // Wait two frames before requesting focus
                    for (i in 0..1) {
                        // withFrameNanos suspends until the next frame of the context's
                        // MonotonicFrameClock, so the two loop passes put the focus request at
                        // least two frames after the trigger was seen.
                        Stack.getMonotonicFrameClock(coroutineContext).withFrameNanos(`BorderKt$$ExternalSyntheticLambda1`(21))
                    }
                    try {
                        // A non-null pendingFocusKey selects settingFocusRequester, which the row
                        // lambdas attach only to the row whose key equals pendingFocusKey. With no
                        // key, focus goes to the first item.
                        if (pendingFocusKey.value as String? != null) {
                            settingFocusRequester.requestFocus()
                        } else {
                            firstItemFocusRequester.requestFocus()
                        }
                    } catch (e: IllegalStateException) {
                        // Once the latch is true, later failures are swallowed without a report,
                        // so only the first failure is sent.
                        if (!(hasReportedFocusFailure.value as Boolean)) {
                            hasReportedFocusFailure.value = true
                            // With no active profile, the report is sent with a null profile key.
                            val profile = viewModel.activeProfile.value as Profile?
                            diagnosticReporter.report(
                                "focus_requester_not_attached",
                                JsonObject(
                                    mapOf(
                                        Pair(
                                            "location",
                                            JsonPrimitive("device_settings_pane")
                                        )
                                    )
                                ),
                                profile?.profileKey
                            )
                        }
                    }
                    // This reset runs after both a successful request and a caught failure. A
                    // failed attempt is therefore not retried until focusRestoreTrigger is raised
                    // again.
                    pendingFocusKey.value = null
                    focusRestoreTrigger.intValue = 0
                }
            }
            // Same steps as branch 0; only the location label differs (catalogs_settings_pane).
            1 -> {
                if (!shouldAutoFocus || focusRestoreTrigger.intValue <= 0) {
                    return
                } else {
                    for (i in 0..1) {
                        Stack.getMonotonicFrameClock(coroutineContext).withFrameNanos(`BorderKt$$ExternalSyntheticLambda1`(21))
                    }
                    try {
                        if (pendingFocusKey.value as String? != null) {
                            settingFocusRequester.requestFocus()
                        } else {
                            firstItemFocusRequester.requestFocus()
                        }
                    } catch (e: IllegalStateException) {
                        if (!(hasReportedFocusFailure.value as Boolean)) {
                            hasReportedFocusFailure.value = true
                            val profile = viewModel.activeProfile.value as Profile?
                            diagnosticReporter.report(
                                "focus_requester_not_attached",
                                JsonObject(
                                    mapOf(
                                        Pair(
                                            "location",
                                            JsonPrimitive("catalogs_settings_pane")
                                        )
                                    )
                                ),
                                profile?.profileKey
                            )
                        }
                    }
                    pendingFocusKey.value = null
                    focusRestoreTrigger.intValue = 0
                }
            }
            // Same steps again, with the label interface_settings_pane.
            2 -> {
                if (!shouldAutoFocus || focusRestoreTrigger.intValue <= 0) {
                    return
                } else {
                    for (i in 0..1) {
                        Stack.getMonotonicFrameClock(coroutineContext).withFrameNanos(`BorderKt$$ExternalSyntheticLambda1`(21))
                    }
                    try {
                        if (pendingFocusKey.value as String? != null) {
                            settingFocusRequester.requestFocus()
                        } else {
                            firstItemFocusRequester.requestFocus()
                        }
                    } catch (e: IllegalStateException) {
                        if (!(hasReportedFocusFailure.value as Boolean)) {
                            hasReportedFocusFailure.value = true
                            val profile = viewModel.activeProfile.value as Profile?
                            diagnosticReporter.report(
                                "focus_requester_not_attached",
                                JsonObject(
                                    mapOf(
                                        Pair(
                                            "location",
                                            JsonPrimitive("interface_settings_pane")
                                        )
                                    )
                                ),
                                profile?.profileKey
                            )
                        }
                    }
                    pendingFocusKey.value = null
                    focusRestoreTrigger.intValue = 0
                }
            }
            else -> {
                // Every classId other than 0, 1 and 2 lands here. The two nested checks are
                // equivalent to the combined guard in the other branches, and the report label is
                // playback_settings_pane.
                if (!shouldAutoFocus) {
                    return
                } else {
                    if (focusRestoreTrigger.intValue <= 0) {
                        return
                    } else {
                        for (i in 0..1) {
                            Stack.getMonotonicFrameClock(coroutineContext).withFrameNanos(`BorderKt$$ExternalSyntheticLambda1`(21))
                        }
                        try {
                            if (pendingFocusKey.value as String? != null) {
                                settingFocusRequester.requestFocus()
                            } else {
                                firstItemFocusRequester.requestFocus()
                            }
                        } catch (e: IllegalStateException) {
                            if (!(hasReportedFocusFailure.value as Boolean)) {
                                hasReportedFocusFailure.value = true
                                val profile = viewModel.activeProfile.value as Profile?
                                diagnosticReporter.report(
                                    "focus_requester_not_attached",
                                    JsonObject(
                                        mapOf(
                                            Pair(
                                                "location",
                                                JsonPrimitive("playback_settings_pane")
                                            )
                                        )
                                    ),
                                    profile?.profileKey
                                )
                            }
                        }
                        // As in the other branches, the key and trigger are cleared whether focus
                        // succeeded or the failure was caught.
                        pendingFocusKey.value = null
                        focusRestoreTrigger.intValue = 0
                    }
                }
            }
        }
    }
}
