/*
 * Restores focus on one of two screens from a single function object; classId chooses the branch,
 * and the positional slots are cast back to what each constructor stored there. Branch 0 leaves
 * the details chip mode: it picks a requester from the current mode, clears the preview and, for
 * cast and crew, the credits scope, resets rail state, reports the reset to the focus view model,
 * then moves focus in a coroutine. Branch 1 returns focus on the search screen to the results list
 * when results hold focus, and otherwise to the key, action or suggestion area recorded in
 * leftRegion.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.player.SkipIntroPopupCoroutine
import app.selvivia.androidtv.ui.screens.search.LeftRegion
import app.selvivia.androidtv.ui.screens.search.nativeSearchScreenFocusAction
import app.selvivia.androidtv.ui.screens.search.nativeSearchScreenFocusKey
import app.selvivia.androidtv.ui.screens.search.nativeSearchScreenFocusSuggestion

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Shared focus handler; classId selects which captured body runs.
@Suppress("UNCHECKED_CAST")
class DetailsScreenLambda71 private constructor(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?,
    val sixth: Any?,
    val seventh: Any?,
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val eighth: Any?,
    val ninth: Any?,
    val classId: Int,
) : () -> Unit {

    /**
     * Builds the branch-0 instance; railIndex and focusRequested go to the eighth and ninth slots,
     * while chipMode, previewState and creditsScopeState fill the three state slots.
     */
    constructor(
        primaryRequester: FocusRequester,
        secondaryRequester: FocusRequester,
        fallbackRequester: FocusRequester,
        model: DetailsViewModel,
        focusModel: FocusStateViewModel,
        mediaType: String?,
        contentId: String?,
        scope: CoroutineScope,
        chipMode: MutableState<*>,
        previewState: MutableState<*>,
        creditsScopeState: MutableState<*>,
        railIndex: MutableState<*>,
        focusRequested: MutableState<*>,
    ) : this(
        primaryRequester,
        secondaryRequester,
        fallbackRequester,
        model,
        focusModel,
        mediaType,
        contentId,
        scope,
        chipMode,
        previewState,
        creditsScopeState,
        railIndex,
        focusRequested,
        0,
    )

    /**
     * Builds the branch-1 instance; the values are reordered so resultsFocused, leftRegion and
     * suggestionState fill the state slots, and suggestionRequesters and suggestionListState fill
     * the last two.
     */
    constructor(
        resultRequesters: List<*>,
        resultsFocused: MutableState<*>,
        resultIndex: MutableIntState,
        leftRegion: MutableState<*>,
        keyIndex: MutableIntState,
        keyRequesters: List<*>,
        actionIndex: MutableIntState,
        actionRequesters: List<*>,
        suggestionIndex: MutableIntState,
        suggestionRequesters: List<*>,
        scope: CoroutineScope,
        suggestionState: MutableState<*>,
        suggestionListState: LazyListState,
    ) : this(
        resultRequesters,
        resultIndex,
        keyIndex,
        keyRequesters,
        actionIndex,
        actionRequesters,
        suggestionIndex,
        scope,
        resultsFocused,
        leftRegion,
        suggestionState,
        suggestionRequesters,
        suggestionListState,
        1,
    )

    override fun invoke() {
        when (this.classId) {
            0 -> {
                val primaryRequester = first as FocusRequester
                val secondaryRequester = second as FocusRequester
                val fallbackRequester = third as FocusRequester
                val model = fourth as DetailsViewModel
                val focusModel = fifth as FocusStateViewModel
                val mediaType = sixth as String?
                val contentId = seventh as String?
                val railIndex = eighth as MutableState<Int>
                val focusRequested = ninth as MutableState<Boolean>
                val chipMode = firstState as MutableState<DetailChipMode>
                // The target is chosen before the mode is reset below, because it depends on the
                // mode being left: ordinal 2 picks primaryRequester, ordinal 3 secondaryRequester,
                // and any other ordinal the fallback.
                val target = when (chipMode.value.ordinal) {
                    2 -> primaryRequester
                    3 -> secondaryRequester
                    else -> fallbackRequester
                }
                (secondState as MutableState<Any?>).value = null
                model.clearFocusedSimilarPreview()
                // This check comes before chipMode is set to NONE; after that reset it could never
                // match, and the credits scope would never be reset.
                if (chipMode.value == DetailChipMode.CAST_CREW) {
                    model.resetCreditsScope()
                    (thirdState as MutableState<Boolean>).value = false
                }
                chipMode.value = DetailChipMode.NONE
                railIndex.value = 0
                focusRequested.value = false
                // Passes 0 as the third value, the same value the rail index was just set to.
                focusModel.updateDetailsLiveState(mediaType, contentId, 0)
                // Focus is requested inside a coroutine on the captured scope rather than directly
                // in the click.
                scope.launch(block = SkipIntroPopupCoroutine(target))
            }

            else -> {
                val resultRequesters = first as List<FocusRequester>
                val resultIndex = second as MutableIntState
                val keyIndex = third as MutableIntState
                val keyRequesters = fourth as List<FocusRequester>
                val actionIndex = fifth as MutableIntState
                val actionRequesters = sixth as List<FocusRequester>
                val suggestionIndex = seventh as MutableIntState
                val suggestionRequesters = eighth as List<FocusRequester>
                val suggestionListState = ninth as LazyListState
                val target = if (firstState.value as Boolean) {
                    // An out-of-range resultIndex falls back to the first requester; with no
                    // requesters the target stays null and focus goes to the left region instead.
                    resultRequesters.getOrNull(resultIndex.intValue) ?: resultRequesters.firstOrNull()
                } else {
                    null
                }
                if (target != null) {
                    // runCatching swallows any exception thrown by requestFocus, so a failure such
                    // as an unattached requester is ignored.
                    runCatching { target.requestFocus() }
                } else {
                    // Ordinals 0, 1 and 2 route to the key, action and suggestion helpers with
                    // their remembered indices; any other ordinal throws.
                    when ((secondState.value as LeftRegion).ordinal) {
                        0 -> nativeSearchScreenFocusKey(keyIndex.intValue, keyRequesters)
                        1 -> nativeSearchScreenFocusAction(actionIndex.intValue, actionRequesters)
                        // Only the suggestion path also takes the scope, the suggestion state and
                        // the list state.
                        2 -> nativeSearchScreenFocusSuggestion(
                            suggestionRequesters,
                            scope,
                            thirdState,
                            suggestionListState,
                            suggestionIndex.intValue,
                        )
                        else -> throw NoWhenBranchMatchedException()
                    }
                }
            }
        }
    }
}
