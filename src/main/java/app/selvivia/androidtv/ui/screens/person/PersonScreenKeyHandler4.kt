/*
 * Handles key events for three separate UI parts, each returning true when the event is consumed
 * and false to let it pass on. Branch 0 moves focus between a sort control, as row 0, and the
 * filmography, as row 1, on D-pad up and down, and keeps the active row in a MutableIntState.
 * Branch 1 acts only on Back: key-down launches a coroutine, and key-up cancels it and returns a
 * Boolean flag's value. The last branch runs an action on select key-down and keeps a launched job
 * in a state until select key-up or D-pad up cancels it.
 */
package app.selvivia.androidtv.ui.screens.person

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.core.os.BundleKt

import app.selvivia.androidtv.ui.components.ContextMenuTvLongPressable1
import app.selvivia.androidtv.ui.components.PlayerControlsOffsetIconButton1

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Several merged key handlers; classId selects which one runs.
class PersonScreenKeyHandler4 : Function1<Any?, Any?> {
    /**
     * Takes 0, 1 or any other value, which runs the last branch; the four-argument constructor
     * always sets 1.
     */
    val classId: Int
    /**
     * These fields are untyped because what they hold depends on classId. In branch 0 they hold
     * two FocusRequesters, a MutableIntState and a PersonUiState holder. In branch 1 they hold a
     * scope, a Boolean flag state, an action and a job state. In the last branch they hold an up
     * action, a select action, a scope and a job state.
     */
    val sortFocusRequester: Any?
    val filmographyFocusTarget: Any?
    val activeRowIndex: Any?
    val uiState: MutableState<Any?>

    /**
     * General constructor, used for branches 0 and 2.
     */
    constructor(sortFocusRequester: Any?, filmographyFocusTarget: Any?, activeRowIndex: Any?,
            uiState: MutableState<Any?>, classId: Int) {
        this.classId = classId
        this.sortFocusRequester = sortFocusRequester
        this.filmographyFocusTarget = filmographyFocusTarget
        this.activeRowIndex = activeRowIndex
        this.uiState = uiState
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        when (classId) {
            0 -> {
                val event = p1 as KeyEvent
                val state = activeRowIndex as MutableIntState
                val handled: Boolean
                // Only key-down moves focus; key-up of the same arrows returns false.
                if (event.type == KeyEventType.KeyDown) {
                    val key = event.key
                    var moved = false
                    if (key == Key.DirectionUp) {
                        // Up from row 1 goes back to row 0 only when the filmography is non-empty;
                        // otherwise it is not consumed. Example: row 1 with 12 titles calls the
                        // helper with 0, focuses the sort control and returns true.
                        if (state.intValue == 1
                                && !(uiState.value as PersonUiState).filmography.isEmpty()) {
                            BundleKt.`PersonScreen$lambda$7`(state, 0)
                            try {
                                (sortFocusRequester as FocusRequester).requestFocus()
                            } catch (e: Exception) {
                            }
                            moved = true
                        }
                    } else if (key == Key.DirectionDown && state.intValue == 0) {
                        BundleKt.`PersonScreen$lambda$7`(state, 1)
                        try {
                            (filmographyFocusTarget as FocusRequester).requestFocus()
                        } catch (e: Exception) {
                        }
                        moved = true
                    }
                    handled = moved
                } else {
                    handled = false
                }
                return handled
            }
            1 -> {
                val event = p1 as KeyEvent
                val state = filmographyFocusTarget as MutableState<Any?>
                val handled: Boolean
                // Only Back is handled; every other key returns false at once.
                if (event.key != Key.Back) {
                    handled = false
                } else {
                    event.key
                    event.type
                    val jobState = uiState
                    val value = jobState.value as Job?
                    state.value
                    value.toString()
                    val type = event.type
                    var consumed = false
                    if (type == KeyEventType.KeyDown) {
                        // A job starts only when none is running and the flag is false, so
                        // repeated key-down events while Back is held launch nothing more.
                        if ((jobState.value as Job?) == null && !(state.value as Boolean)) {
                            // The launched block gets the action, the flag state and the job
                            // state, so it can reach both states while running.
                            jobState.value = (sortFocusRequester as CoroutineScope).launch(
                                block = ContextMenuTvLongPressable1(activeRowIndex as Function0<*>, state, jobState,
                                    null, 1) as suspend CoroutineScope.() -> Unit
                            )
                        }
                    } else if (type == KeyEventType.KeyUp) {
                        // Key-up cancels any pending job and clears its slot, returns the flag as
                        // the handled result and resets the flag. Example: flag true returns true
                        // and Back is consumed; flag false returns false and Back goes on.
                        val runningJob = jobState.value as Job?
                        runningJob?.cancel(null)
                        jobState.value = null
                        consumed = state.value as Boolean
                        state.value = false
                    }
                    handled = consumed
                }
                return handled
            }
            else -> {
                val event = p1 as KeyEvent
                val function = filmographyFocusTarget as Function0<*>
                // Enter, D-pad center and numpad Enter all count as select.
                val isSelect = event.key == Key.Enter
                        || event.key == Key.DirectionCenter
                        || event.key == Key.NumPadEnter
                val state = uiState
                var handled = false
                // Up key-down stops any pending job, runs the up action and is always consumed.
                if (event.key == Key.DirectionUp && event.type == KeyEventType.KeyDown) {
                    val value = state.value as Job?
                    value?.cancel(null)
                    state.value = null
                    (sortFocusRequester as Function0<*>).invoke()
                    handled = true
                } else if (isSelect && event.type == KeyEventType.KeyDown) {
                    // The action runs once at once on the first select key-down; later key-downs
                    // while a job exists don't run it again but are still consumed.
                    if ((state.value as Job?) == null) {
                        function.invoke()
                        state.value = (activeRowIndex as CoroutineScope).launch(
                            block = PlayerControlsOffsetIconButton1(function, null, 0)
                                as suspend CoroutineScope.() -> Unit
                        )
                    }
                    handled = true
                } else if (isSelect && event.type == KeyEventType.KeyUp) {
                    val value = state.value as Job?
                    value?.cancel(null)
                    state.value = null
                    handled = true
                }
                return handled
            }
        }
    }

    /**
     * Branch 1 constructor; each argument goes into a field whose name does not match its use
     * here.
     */
    constructor(scope: CoroutineScope, jobState: MutableState<Any?>, flagState: MutableState<Any?>, action: Function0<*>) {
        classId = 1
        sortFocusRequester = scope
        uiState = jobState
        filmographyFocusTarget = flagState
        activeRowIndex = action
    }
}
