/*
 * A single (String) -> Unit that serves three inputs: a PIN for a profile, a name for a new list,
 * or a key for a profile import. A shared private constructor holds all arguments in generic
 * slots, each public constructor fills them in its own order, and invoke casts them back according
 * to classId. The PIN and import variants mark firstState as true and clear secondState before
 * their asynchronous work starts. They then hand the captured states to a completion object or to
 * importStartupProfile, which deliver the outcome.
 */
package app.selvivia.androidtv.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.MainActivityLambda12
import app.selvivia.androidtv.MainActivityLambda25
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.components.CreateListFlowLambda11
import app.selvivia.androidtv.ui.components.NewListTarget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Variant 0 checks a PIN, variant 1 creates a new list, variant 2 starts a profile import.
class ProfilesScreenLambda16 private constructor(
    private val classId: Int,
    private val action: Any?,
    private val owner: Any?,
    private val firstState: MutableState<Any?>,
    private val secondState: MutableState<Any?>,
    private val text: String,
    private val scopeOrText: Any?,
    private val callbackOrText: Any?,
    private val onDoneOrContext: Any?,
    private val thirdState: MutableState<Any?>,
    private val fourthState: MutableState<Any?>,
    private val handlerOrNumber: Any?,
    private val fifthState: MutableState<Any?>,
    private val stateOrText: Any?
) : (String) -> Unit {

    /**
     * Builds variant 1. The extra texts are spread over scopeOrText, callbackOrText and
     * stateOrText, and the optional number goes into handlerOrNumber, matching the casts in the
     * variant-1 branch.
     */
    constructor(
        target: NewListTarget,
        actions: WatchlistActions,
        onDone: Function0<*>,
        text: String,
        firstText: String,
        secondText: String,
        thirdText: String,
        number: Int?,
        firstState: MutableState<Any?>,
        secondState: MutableState<Any?>,
        thirdState: MutableState<Any?>,
        fourthState: MutableState<Any?>,
        fifthState: MutableState<Any?>
    ) : this(
        1,
        target,
        actions,
        firstState,
        secondState,
        text,
        secondText,
        thirdText,
        onDone,
        thirdState,
        fourthState,
        number,
        fifthState,
        firstText
    )

    /**
     * Builds variant 0. verifyPin goes into action and the profile into owner; the scope,
     * callback, onDone, handler and extra state fill the remaining slots.
     */
    constructor(
        verifyPin: Function3<*, *, *, *>,
        profile: Profile,
        firstState: MutableState<Any?>,
        secondState: MutableState<Any?>,
        text: String,
        scope: CoroutineScope,
        callback: Function1<*, *>,
        onDone: Function0<*>,
        thirdState: MutableState<Any?>,
        fourthState: MutableState<Any?>,
        handler: Function2<*, *, *>,
        fifthState: MutableState<Any?>,
        extraState: MutableState<Any?>
    ) : this(
        0,
        verifyPin,
        profile,
        firstState,
        secondState,
        text,
        scope,
        callback,
        onDone,
        thirdState,
        fourthState,
        handler,
        fifthState,
        extraState
    )

    /**
     * Builds variant 2. onCommit is stored in action, ownerState in owner, onFetch in
     * handlerOrNumber and the context in onDoneOrContext, so that the variant-2 branch finds each
     * in that place.
     */
    constructor(
        scope: CoroutineScope,
        firstState: MutableState<Any?>,
        secondState: MutableState<Any?>,
        onFetch: Function2<*, *, *>,
        onCommit: Function2<*, *, *>,
        thirdState: MutableState<Any?>,
        fourthState: MutableState<Any?>,
        fifthState: MutableState<Any?>,
        extraState: MutableState<Any?>,
        callback: Function1<*, *>,
        ownerState: MutableState<Any?>,
        text: String,
        context: Context
    ) : this(
        2,
        onCommit,
        ownerState,
        firstState,
        secondState,
        text,
        scope,
        callback,
        context,
        thirdState,
        fourthState,
        onFetch,
        fifthState,
        extraState
    )

    /**
     * input is interpreted by variant: the entered PIN for 0, the new list name for 1, and the
     * profile key to import for any other classId.
     */
    override fun invoke(input: String) {
        when (classId) {
            0x0 -> {
                // verifyPin receives the profile key, the entered PIN and a MainActivityLambda12
                // that carries every captured state, so the result is handled by that object, not
                // here.
                val verifyPin = action as (String, String, Any?) -> Any?
                val profile = owner as Profile
                val scope = scopeOrText as CoroutineScope
                val callback = callbackOrText as Function1<*, *>
                val onDone = onDoneOrContext as Function0<*>
                val handler = handlerOrNumber as Function2<*, *, *>
                val extraState = stateOrText as MutableState<Any?>
                // These writes happen before verifyPin is called, so they are in place even when
                // verification completes synchronously.
                firstState.value = true
                secondState.value = null
                verifyPin(
                    profile.profileKey,
                    input,
                    MainActivityLambda12(
                        text,
                        profile,
                        scope,
                        callback,
                        onDone,
                        firstState,
                        secondState,
                        thirdState,
                        fourthState,
                        handler,
                        fifthState,
                        extraState
                    )
                )
            }
            0x1 -> {
                // target chooses which list-creation action runs; its ordinal picks the branch
                // below.
                val target = action as NewListTarget
                val actions = owner as WatchlistActions
                val onDone = onDoneOrContext as Function0<*>
                val firstText = stateOrText as String
                val secondText = scopeOrText as String
                val thirdText = callbackOrText as String
                // The number may be null, which is why it is cast to Int? and passed on as is.
                val number = handlerOrNumber as Int?
                when (target.ordinal) {
                    // For the first two targets, secondState is set to true before the create
                    // call. The completion object gets onDone and the states, so closing the
                    // dialog is left to it.
                    0 -> {
                        secondState.value = true
                        actions.createTraktWatchlist.invoke(
                            input,
                            PlayerScreenLambda6(
                                onDone,
                                secondState,
                                firstState,
                                actions,
                                text,
                                firstText,
                                secondText,
                                thirdText,
                                number,
                                thirdState
                            )
                        )
                    }
                    // This branch hands fourthState and fifthState to CreateListFlowLambda11,
                    // where the first branch passes only thirdState to PlayerScreenLambda6.
                    1 -> {
                        secondState.value = true
                        actions.createMdblistWatchlist.invoke(
                            input,
                            CreateListFlowLambda11(
                                onDone,
                                secondState,
                                firstState,
                                actions,
                                text,
                                firstText,
                                secondText,
                                thirdText,
                                number,
                                fourthState,
                                fifthState
                            )
                        )
                    }
                    // For ordinal 2 the dialog is closed right after createWatchlist is called,
                    // without waiting for a completion: firstState becomes false and onDone runs.
                    // secondState is not set in this case.
                    2 -> {
                        actions.createWatchlist.invoke(
                            input,
                            MainActivityLambda25(actions, text, firstText, secondText, thirdText, number, 2)
                        )
                        firstState.value = false
                        onDone.invoke()
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            else -> {
                // These casts mirror the variant-2 constructor's slot layout.
                val scope = scopeOrText as CoroutineScope
                val onFetch = handlerOrNumber as Function2<*, *, *>
                val onCommit = action as Function2<*, *, *>
                val extraState = stateOrText as MutableState<Any?>
                val callback = callbackOrText as Function1<*, *>
                val ownerState = owner as MutableState<Any?>
                val context = onDoneOrContext as Context
                // The flags are set on the calling thread before the coroutine starts, so the UI
                // sees the change at once, even if the launch runs later.
                firstState.value = true
                secondState.value = null
                // The import runs in the given scope. Each call launches a new coroutine, so two
                // quick submissions run two imports.
                scope.launch {
                    importStartupProfile(
                        onFetch,
                        input,
                        onCommit,
                        firstState,
                        thirdState,
                        secondState,
                        fourthState,
                        fifthState,
                        extraState,
                        callback,
                        ownerState,
                        text,
                        context
                    )
                }
            }
        }
    }
}
