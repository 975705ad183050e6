/*
 * Handles preview key events in two modes chosen by classId, reusing the private fields for
 * different values in each mode. With classId 0 it makes the select key hold-to-long-press. Key
 * down launches tvLongPressJob in the given scope and stores it in pressJob. Key up either cancels
 * a still-running job and calls onClick or, after a long press, only resets both states. With
 * classId 1 the fields hold an index state, menu items, a selected-index state and a
 * LazyListState. A Down arrow press then moves focus through focusRailItem, while an Up arrow
 * press is swallowed.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import app.selvivia.androidtv.ui.screens.hub.focusRailItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TvLongPressKeyHandler private constructor(
    private val scope: CoroutineScope,
    private val longPressTriggered: MutableState<*>,
    private val onLongPress: Any,
    private val pressJob: MutableState<*>,
    private val onClick: Any,
    private val classId: Int
) : Function1<Any?, Any?> {

    constructor(
        scope: CoroutineScope,
        pressJob: MutableState<Job?>,
        longPressTriggered: MutableState<Boolean>,
        onLongPress: () -> Unit,
        onClick: () -> Unit,
    ) : this(
        scope = scope,
        longPressTriggered = longPressTriggered,
        onLongPress = onLongPress,
        pressJob = pressJob,
        onClick = onClick,
        classId = 0,
    )

    /**
     * Packs rail navigation values into fields named for the long-press mode; invoke casts them
     * back only when classId is 1.
     */
    constructor(
        currentIndex: ParcelableSnapshotMutableIntState,
        mainMenuItems: List<*>,
        scope: CoroutineScope,
        selectedIndex: MutableState<*>,
        listState: LazyListState,
    ) : this(
        scope = scope,
        longPressTriggered = currentIndex,
        onLongPress = mainMenuItems,
        pressJob = selectedIndex,
        onClick = listState,
        classId = 1,
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        if (classId == 0) {
            val keyEvent = p1 as KeyEvent
            keyEvent.key
            keyEvent.type
            val selectKey = isSelectKey(keyEvent.key)
            val triggeredState = longPressTriggered as MutableState<Boolean>
            val jobState = pressJob as MutableState<Job?>
            // Repeated key-down events while the key is held also arrive here; the null-job and
            // false-flag check stops them launching a second job, and once the long press fires
            // the flag blocks a restart until key up.
            if (selectKey && keyEvent.type == KeyEventType.KeyDown) {
                if (jobState.value == null && !triggeredState.value) {
                    val longPressAction = onLongPress as () -> Unit
                    jobState.value = scope.launch {
                        tvLongPressJob(onLongPress = longPressAction, longPressTriggered = triggeredState, pressJob = jobState)
                    }
                }
                // A select key-down is consumed even when no job starts, so children never see it.
                return true
            } else if (isSelectKey(keyEvent.key) && keyEvent.type == KeyEventType.KeyUp) {
                val job = jobState.value
                jobState.value?.isActive
                triggeredState.value
                job.toString()
                // After a long press the flag is true, so the release sends no click.
                if (!triggeredState.value) {
                    val activeJob = jobState.value
                    if (activeJob != null) {
                        val clickAction = onClick as () -> Unit
                        // Released before the long press fired: treat as a normal click
                        if (activeJob.isActive) {
                            activeJob.cancel(null)
                            clickAction()
                        }
                    }
                }
                // Both states are reset on every select release, so the next press starts fresh.
                jobState.value = null
                triggeredState.value = false
                return true
            }
            // Keys other than select are not consumed and keep propagating.
            return false
        } else {
            val keyEvent = p1 as KeyEvent
            if (keyEvent.type == KeyEventType.KeyDown) {
                val key = keyEvent.key
                if (key == Key.DirectionDown) {
                    val mainMenuItems = onLongPress as List<*>
                    val listState = onClick as LazyListState
                    val currentIndex = (longPressTriggered as ParcelableSnapshotMutableIntState).intValue
                    // The selected-index state goes in the pressJob field, and the current index
                    // is read from the int state at the moment of the press.
                    focusRailItem(mainMenuItems, scope, pressJob, listState, currentIndex)
                    return true
                } else if (key == Key.DirectionUp) {
                    // Up is consumed with no action, so it is stopped here and not passed on for
                    // default focus movement.
                    return true
                }
                return false
            }
            // Key-up events are not consumed in this mode.
            return false
        }
    }
}
