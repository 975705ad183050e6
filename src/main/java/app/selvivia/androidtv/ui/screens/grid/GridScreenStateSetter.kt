/*
 * Adapts one MutableState to many callbacks chosen by classId. Most cases cast the argument, store
 * it (or a focus flag or window bounds) in the state, and return Unit. classId 6 instead reads a
 * PersonUiState from the state and returns a credit label. The fallback case stores text field
 * edits subject to a length limit.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.text.input.TextFieldValue

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.playback.AddonActionState
import app.selvivia.androidtv.ui.screens.person.PersonUiState
import app.selvivia.androidtv.utils.DEPARTMENT_JOBS

class GridScreenStateSetter(private val state: MutableState<Any?>, private val classId: Int) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        return when (classId) {
            0 -> {
                state.value = p1 as MetaPreview
                Unit
            }

            1 -> {
                state.value = p1 as Int
                Unit
            }

            2 -> {
                state.value = p1 as AddonActionState
                Unit
            }

            3 -> {
                state.value = (p1 as FocusState).hasFocus
                Unit
            }

            4 -> {
                state.value = p1 as FocusRequester
                Unit
            }

            5 -> {
                state.value = p1 as Boolean
                Unit
            }

            6 -> {
                // Credit label for a filmography entry, chosen by the person's department.
                val meta = p1 as MetaPreview
                val department = (state.value as PersonUiState).department
                // Blank job or character strings count as absent, so the fallback joins only the
                // non-blank parts with a middle dot. For example, job "Director" with character
                // "Self" gives "Director · Self", and neither gives null.
                val job = meta.job?.takeUnless { it.isBlank() }
                val character = meta.character?.takeUnless { it.isBlank() }
                val fallback = arrayOf(job, character).filterNotNull()
                    .joinToString(" \u00b7 ")
                    .takeIf { it.isNotEmpty() }
                if (department != null) {
                    // For crew departments the label is the first entry of meta.jobs listed in
                    // DEPARTMENT_JOBS for that department. For Acting or Self it is the character.
                    // With no department, or when no match is found, the fallback is returned.
                    if (department != "Acting" && department != "Self") {
                        val departmentJobs = DEPARTMENT_JOBS[department]
                        if (departmentJobs != null) {
                            val jobs = meta.jobs
                            if (jobs != null) {
                                val matched = jobs.firstOrNull { it in departmentJobs }
                                if (matched != null) {
                                    return matched
                                }
                            }
                        }
                    } else if (character != null) {
                        return character
                    }
                }
                fallback
            }

            7 -> {
                // boundsInWindow(true) clips the bounds to the window before they are stored.
                state.value = (p1 as LayoutCoordinates).boundsInWindow(true)
                Unit
            }

            8 -> {
                state.value = (p1 as LayoutCoordinates).boundsInWindow(true)
                Unit
            }

            9 -> {
                state.value = p1 as MetaPreview
                Unit
            }

            10 -> {
                state.value = (p1 as FocusState).isFocused
                Unit
            }

            else -> {
                val it = p1 as TextFieldValue
                val tokensCount = it.annotatedString.text.length
                val tokensNoPreviousChange = (state.value as TextFieldValue).annotatedString.text.length
                // An edit is accepted while the text is at most 30 characters, or when it shortens
                // the stored text. For example, with 30 characters stored, typing a 31st is
                // dropped, but deleting back to 29 is kept.
                if (tokensCount <= 30 || tokensCount < tokensNoPreviousChange) {
                    state.value = it
                }
                Unit
            }
        }
    }
}
