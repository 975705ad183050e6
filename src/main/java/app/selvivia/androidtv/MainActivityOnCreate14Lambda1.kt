/*
 * One-argument callback whose classId decides how the two MutableStates are used: branch 0 closes
 * a picker flag and records a profile id to edit, while the other branches react to focus changes
 * by cancelling a stored coroutine Job when focus is lost. The state names fit branch 0 only; in
 * the focus branches each state holds a Job or a Boolean, as cast there.
 */
package app.selvivia.androidtv

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusStateImpl

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.Job

// The value types of both states depend on which merged lambda the class id selects.
class MainActivityOnCreate14Lambda1(
    private val showProfilePicker: MutableState<*>,
    private val pendingEditProfileId: MutableState<*>,
    private val classId: Int
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val pid = p1 as String
                val stateBoolean = showProfilePicker as MutableState<Boolean>
                stateBoolean.value = false
                (pendingEditProfileId as MutableState<String?>).value = pid
                return unit
            }
            1 -> {
                p1 as FocusStateImpl
                val longPressTriggered = showProfilePicker.value as Boolean
                Log.d(
                    "backLongPressable",
                    "onFocusChanged: hasFocus=${p1.hasFocus}, longPressTriggered=$longPressTriggered"
                )
                // Only focus loss acts: the stored Job, if any, is cancelled and its slot set to
                // null; gaining focus only logs.
                if (!p1.hasFocus) {
                    val state = pendingEditProfileId as MutableState<Job?>
                    val state2 = state.value
                    state2?.cancel(null)
                    state.value = null
                }
                return unit
            }
            else -> {
                p1 as FocusStateImpl
                // Here the first state holds the Job and the second a Boolean flag, which is reset
                // to false after the Job is cancelled and cleared.
                if (!p1.hasFocus) {
                    val state = showProfilePicker as MutableState<Job?>
                    val job = state.value
                    job?.cancel(null)
                    state.value = null
                    val state2 = pendingEditProfileId as MutableState<Boolean>
                    state2.value = false
                }
                return unit
            }
        }
    }
}
