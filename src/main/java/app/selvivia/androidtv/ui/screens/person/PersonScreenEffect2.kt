/*
 * Runs one of three one-shot coroutine bodies that move focus to a FocusRequester, picked by
 * classId and tied to a shared MutableState. create copies the instance with the same classId,
 * state and requester and binds it to a new completion. invoke calls create, then drives the copy
 * once with a Unit result, and invokeSuspend does all its work without suspending, so each run
 * finishes in that single step. Branch 0 waits on a PersonUiState's person and branch 1 on a
 * Boolean. The last branch first passes the state and true to `StremioNavigationDrawer$lambda$21`,
 * then always requests focus.
 */
package app.selvivia.androidtv.ui.screens.person

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.ui.screens.details.v2.DetailsExpandedPaneKt
import app.selvivia.androidtv.ui.shell.StremioNavigationDrawerKt

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope

// Several merged focus effects; classId selects which one runs.
class PersonScreenEffect2 : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Takes 0, 1 or any other value, which runs the last branch; the three-argument constructor
     * always sets 1, and the four-argument one takes the id from its caller.
     */
    val classId: Int
    val uiState: MutableState<Any?>
    val filmographyFocusTarget: FocusRequester

    /**
     * Builds a branch 1 instance; parent arity 2 matches the (scope, continuation) shape of
     * invoke.
     */
    constructor(uiState: MutableState<Any?>, filmographyFocusTarget: FocusRequester, continuation: Continuation<Any?>?) :
            super(2, continuation) {
        classId = 1
        this.uiState = uiState
        this.filmographyFocusTarget = filmographyFocusTarget
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        when (classId) {
            0 -> {
                val state = uiState
                return PersonScreenEffect2(filmographyFocusTarget, state, continuation, 0) as Continuation<Unit>
            }
            1 -> return PersonScreenEffect2(uiState, filmographyFocusTarget, continuation) as Continuation<Unit>
            else -> {
                val state = uiState
                return PersonScreenEffect2(filmographyFocusTarget, state, continuation, 2) as Continuation<Unit>
            }
        }
    }

    /**
     * All branches do the same thing: they build a fresh copy for the given continuation, run its
     * body once and return Unit, dropping whatever invokeSuspend returned.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        val continuation = p2 as Continuation<*>
        when (classId) {
            0 -> {
                val effect = create(scope, continuation) as PersonScreenEffect2
                val unit = Unit
                effect.invokeSuspend(Result.success(unit))
                return unit
            }
            1 -> {
                val effect = create(scope, continuation) as PersonScreenEffect2
                val unit = Unit
                effect.invokeSuspend(Result.success(unit))
                return unit
            }
            else -> {
                val effect = create(scope, continuation) as PersonScreenEffect2
                val unit = Unit
                effect.invokeSuspend(Result.success(unit))
                return unit
            }
        }
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit = Unit
        val requester = filmographyFocusTarget
        val state = uiState
        when (classId) {
            0 -> {
                // getOrThrow rethrows a failed resume result, so that case ends the body before
                // any focus request.
                result.getOrThrow()
                // Focus moves only once the state holds a PersonUiState with a non-null person; a
                // null person leaves focus where it is, and any other type in the state throws
                // ClassCastException.
                if ((state.value as PersonUiState).person != null) {
                    try {
                        // requestFocus throws when the requester is not attached to a focus
                        // target; the empty catch lets the effect finish anyway.
                        requester.requestFocus()
                    } catch (e: Exception) {
                    }
                }
                return unit
            }
            1 -> {
                result.getOrThrow()
                DetailsExpandedPaneKt.ExpandedEdgeBringIntoViewSpec
                // Here the state must hold a Boolean; false skips the request.
                if (state.value as Boolean) {
                    try {
                        requester.requestFocus()
                    } catch (e: Exception) {
                    }
                }
                return unit
            }
            else -> {
                result.getOrThrow()
                // This branch has no condition: after this call it always asks for focus.
                StremioNavigationDrawerKt.`StremioNavigationDrawer$lambda$21`(state, true)
                try {
                    requester.requestFocus()
                } catch (e: Exception) {
                }
                return unit
            }
        }
    }

    /**
     * Used by create for ids 0 and 2; it takes the requester before the state, the reverse of the
     * three-argument constructor.
     */
    constructor(filmographyFocusTarget: FocusRequester, uiState: MutableState<Any?>, continuation: Continuation<Any?>?,
            classId: Int) : super(2, continuation) {
        this.classId = classId
        this.filmographyFocusTarget = filmographyFocusTarget
        this.uiState = uiState
    }
}
