/*
 * A single function object that behaves in one of two ways, chosen by the variant number that its
 * secondary constructor fixes. Variant 0 takes the outcome of creating a list. It clears two state
 * flags, then either adds the current title to the new list and dismisses, or stores the limit
 * result or error code in state. Variant 1 takes a Boolean toggle for a profile and either hides
 * the view, switches to another profile, or launches a coroutine task for the current one. Both
 * constructors pack their arguments into the same twelve generic slots, so each slot's meaning
 * depends on the variant and must match the casts in invoke.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.repository.CreateMdblistListResult
import app.selvivia.androidtv.ui.AppViewModelCreateProfileTask
import app.selvivia.androidtv.ui.WatchlistActions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Callback with two variants: variant 0 handles the result of creating an MDBList list,
 * variant 1 handles a profile being toggled on or off.
 */
class CreateListFlowCallback private constructor(
    val variant: Int,
    val target: Any?,
    val activeState: MutableState<Any?>,
    val secondaryState: MutableState<Any?>,
    val handler: Any?,
    val key: String?,
    val payload: Any?,
    val operation: Any?,
    val auxiliary: Any?,
    val detail: Any?,
    val outcomeState: MutableState<Any?>,
    val errorState: MutableState<Any?>,
) : Function1<Any?, Any?> {

    /**
     * Builds variant 1. The profile goes into target, the scope into handler, the chooser callback
     * into payload, createProfile into operation, and selectionState and statusState into
     * auxiliary and detail. profileState and busyState fill the two trailing state slots.
     */
    constructor(
        key: String?,
        profile: Profile?,
        scope: CoroutineScope?,
        onProfileChosen: Function1<*, *>?,
        visibleState: MutableState<Any?>,
        keyState: MutableState<Any?>,
        profileState: MutableState<Any?>,
        busyState: MutableState<Any?>,
        createProfile: Function2<*, *, *>?,
        selectionState: MutableState<Any?>,
        statusState: MutableState<Any?>,
    ) : this(
        1,
        profile,
        visibleState,
        keyState,
        scope,
        key,
        onProfileChosen,
        createProfile,
        selectionState,
        statusState,
        profileState,
        busyState,
    )

    /**
     * Builds variant 0. onDismiss becomes target, the loading and dialog states take the first two
     * state slots, metaId is kept as key, and the limit and error states fill the last two state
     * slots.
     */
    constructor(
        onDismiss: Function0<*>?,
        isLoadingState: MutableState<Any?>,
        createDialogState: MutableState<Any?>,
        watchlistActions: WatchlistActions?,
        metaId: String?,
        ratings: String?,
        posterUrl: String?,
        title: String?,
        releaseYear: Int?,
        createLimitExceeded: MutableState<Any?>,
        createErrorCode: MutableState<Any?>,
    ) : this(
        0,
        onDismiss,
        isLoadingState,
        createDialogState,
        watchlistActions,
        metaId,
        ratings,
        posterUrl,
        title,
        releaseYear,
        createLimitExceeded,
        createErrorCode,
    )

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        // Any variant other than 0 falls into the profile branch, so an unexpected number is
        // handled as variant 1.
        when (variant) {
            0 -> {
                // These casts undo the packing done by the variant 0 constructor. A null onDismiss
                // or WatchlistActions throws here, before any state is touched.
                val onDismiss = target as Function0<*>
                val actions = handler as WatchlistActions
                val ratings = payload as String?
                val posterUrl = operation as String?
                val title = auxiliary as String?
                val releaseYear = detail as Int?
                val result = value as CreateMdblistListResult
                // Both flags are cleared before the outcome is examined, so the loading indicator
                // and dialog close on every result, failures included.
                activeState.value = false
                secondaryState.value = false
                if (result is CreateMdblistListResult.Success) {
                    val listId = result.watchlist.id
                    // The id of the newly created list is the destination; metaId, which is held
                    // in key, and the title details describe the item added to it.
                    actions.addToWatchlist.invoke(key, listId, ratings, posterUrl, title, releaseYear)
                    onDismiss.invoke()
                } else if (result is CreateMdblistListResult.LimitExceeded) {
                    val exceeded = result
                    // The LimitExceeded result object itself is stored in createLimitExceeded, not
                    // a Boolean.
                    outcomeState.value = exceeded
                } else {
                    if (result !is CreateMdblistListResult.Error) {
                        // Raised for any result that is not one of the three handled kinds.
                        throw NoWhenBranchMatchedException()
                    }
                    val code = result.code
                    // Only the code is kept, in createErrorCode.
                    errorState.value = code
                }
                return Unit
            }
            else -> {
                // These casts mirror the variant 1 constructor's packing, and value must be a
                // Boolean or the cast throws.
                val profile = target as Profile
                val id = profile.id
                val scope = handler as CoroutineScope
                val onProfileChosen = payload as Function1<Any?, *>
                val createProfile = operation as Function2<*, *, *>
                val selectionState = auxiliary as MutableState<Any?>
                val statusState = detail as MutableState<Any?>
                val enabled = value as Boolean
                val visibleState = activeState
                // Switching off hides the view and writes this callback's key into keyState.
                if (!enabled) {
                    visibleState.value = false
                    secondaryState.value = key
                } else {
                    val profileState = outcomeState
                    val current = profileState.value as Profile?
                    if (current?.id == id) {
                        val busyState = errorState
                        // busyState is set to true before the launch, so it is already true when
                        // the task, which also receives busyState, starts.
                        busyState.value = true
                        scope.launch(
                            block = AppViewModelCreateProfileTask(
                                createProfile, profile, profileState, selectionState, visibleState, busyState,
                                onProfileChosen, statusState, null
                            ) as suspend CoroutineScope.() -> Unit
                        )
                    } else {
                        // Another profile was switched on: hide the view, clear the selection,
                        // then pass the id to onProfileChosen.
                        visibleState.value = false
                        selectionState.value = null
                        onProfileChosen.invoke(id)
                    }
                }
                return Unit
            }
        }
    }
}
