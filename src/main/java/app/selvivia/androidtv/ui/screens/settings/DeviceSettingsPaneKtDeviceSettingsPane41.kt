/*
 * Turns a newly raised entry-focus trigger into a one-shot focus-restore request. When
 * shouldAutoFocus is set and entryFocusTrigger is above the value held in lastSeenTrigger, the
 * block records the trigger, writes the key to restore into pendingFocusKey and bumps
 * focusRestoreTrigger. Whatever reads those two states, such as
 * DeviceSettingsPaneKtDeviceSettingsPane51, then moves focus. classId picks how the restored key
 * is filtered for each pane.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import kotlinx.coroutines.CoroutineScope

class DeviceSettingsPaneKtDeviceSettingsPane41(
    val shouldAutoFocus: Boolean,
    val entryFocusTrigger: Int,
    val restoredFocusKey: String?,
    val lastSeenTrigger: ParcelableSnapshotMutableIntState,
    val pendingFocusKey: MutableState<Any?>,
    val focusRestoreTrigger: ParcelableSnapshotMutableIntState,
    val classId: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * Branches 0, 1, 2 and else pass restoredFocusKey through unchanged; only branches 3 and 4
     * filter it.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (this.classId) {
            0, 1 -> {
                // Strict greater-than makes each trigger value act once. With lastSeenTrigger at
                // 3, an entryFocusTrigger of 3 does nothing, while 4 restores focus and raises
                // lastSeenTrigger to 4.
                if (shouldAutoFocus && entryFocusTrigger > lastSeenTrigger.intValue) {
                    lastSeenTrigger.intValue = entryFocusTrigger
                    pendingFocusKey.value = restoredFocusKey
                    focusRestoreTrigger.intValue = focusRestoreTrigger.intValue + 1
                }
            }
            2 -> {
                if (shouldAutoFocus && entryFocusTrigger > lastSeenTrigger.intValue) {
                    lastSeenTrigger.intValue = entryFocusTrigger
                    pendingFocusKey.value = restoredFocusKey
                    focusRestoreTrigger.intValue = focusRestoreTrigger.intValue + 1
                }
            }
            3 -> {
                if (shouldAutoFocus && entryFocusTrigger > lastSeenTrigger.intValue) {
                    lastSeenTrigger.intValue = entryFocusTrigger
                    // The key show_save_search_results is turned into null, so focus falls back to
                    // the first item; every other key, null included, passes through unchanged.
                    pendingFocusKey.value = if (restoredFocusKey != "show_save_search_results") restoredFocusKey else null
                    focusRestoreTrigger.intValue = focusRestoreTrigger.intValue + 1
                }
            }
            4 -> {
                if (shouldAutoFocus && entryFocusTrigger > lastSeenTrigger.intValue) {
                    lastSeenTrigger.intValue = entryFocusTrigger
                    // Only restore keys that belong to the playback pane
                    pendingFocusKey.value = if (restoredFocusKey != null && VALID_PLAYBACK_FOCUS_KEYS.contains(restoredFocusKey)) restoredFocusKey else null
                    // Incrementing instead of setting a fixed value makes each restore a new state
                    // change, even when the key is the same as last time.
                    focusRestoreTrigger.intValue = focusRestoreTrigger.intValue + 1
                }
            }
            else -> {
                if (shouldAutoFocus && entryFocusTrigger > lastSeenTrigger.intValue) {
                    lastSeenTrigger.intValue = entryFocusTrigger
                    pendingFocusKey.value = restoredFocusKey
                    focusRestoreTrigger.intValue = focusRestoreTrigger.intValue + 1
                }
            }
        }
    }
}
