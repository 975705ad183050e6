/*
 * Acts as a no-argument callback that resets a shared nullable focus flag and then asks a
 * FocusRequester for focus. The flag is always written before the request, so it is reset even
 * when the request throws.
 */
package app.selvivia.androidtv.ui.screens.board

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/**
 * Clears the given state and moves focus back to the requester. The variant
 * decides how a failed focus request is handled and what is returned.
 */
class BoardScreenLambda17(
    val focusState: MutableState<kotlin.Boolean?>,
    val focusRequester: FocusRequester,
    val classId: Int
) : Function0<Any> {

    @Suppress("UNCHECKED_CAST", "USELESS_CAST")
    public override fun invoke(): Any {
        return when (classId) {
            // runCatching discards any Throwable from the request, and the callback then returns
            // Unit.
            0, 1, 2, 6 -> {
                focusState.value = false
                runCatching { focusRequester.requestFocus() }
                Unit
            }
            3 -> {
                focusState.value = false
                // In this variant, an exception from the request propagates to whoever invoked the
                // callback.
                focusRequester.requestFocus()
                Unit
            }
            4, 5 -> {
                focusState.value = false
                // Only Exception subclasses are swallowed here. An Error still propagates.
                try {
                    focusRequester.requestFocus()
                } catch (ignored: Exception) {
                }
                Unit
            }
            7 -> {
                // This clears the flag to null rather than false, and it returns the Result from
                // runCatching instead of Unit.
                focusState.value = null
                runCatching { focusRequester.requestFocus() }
            }
            else -> {
                focusState.value = null
                runCatching { focusRequester.requestFocus() }
            }
        }
    }


    /**
     * Takes the requester first and builds the same object. It lets call sites pass arguments in
     * either order.
     */
    public constructor(
        focusRequester: FocusRequester,
        focusState: MutableState<kotlin.Boolean?>,
        classId: Int,
    ) : this(focusState = focusState, focusRequester = focusRequester, classId = classId)
}
