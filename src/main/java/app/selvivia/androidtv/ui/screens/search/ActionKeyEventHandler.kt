/*
 * Builds the key handler for the search screen's action buttons by passing gridKey a 4x4 layout,
 * the current action index and the action focus requesters. It also passes three callbacks that
 * take focus to the keyboard, into the suggestions or to the results. The index is read inside the
 * lambda, so each key event sees the latest value.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

import kotlinx.coroutines.CoroutineScope

/**
 * Returning true marks the event as consumed, as in Compose's key handlers.
 */
typealias ActionKeyEventHandler =
    (KeyEvent) -> Boolean

// Moves focus through the 4x4 action grid and hands it over to the keyboard,
// the suggestions or the results when it leaves the grid.
internal fun actionKeyEventHandler(
    actionFocusRequesters: List<FocusRequester>,
    actionFocusedIndex: MutableIntState,
    keyFocusRequesters: List<FocusRequester>,
    state: MutableState<SearchFocusArea>,
    typedQueryBeforeSuggestions: MutableState<String?>,
    suggestionFocusRequesters: List<FocusRequester>,
    scope: CoroutineScope,
    suggestionListState: LazyListState,
    resultsActive: MutableState<Boolean>,
    isRtl: Boolean,
): ActionKeyEventHandler =
    { event ->
        gridKey(
            isRtl,
            event,
            4,
            4,
            actionFocusedIndex.intValue,
            actionFocusRequesters,
            { focusKeyboard(actionFocusedIndex, keyFocusRequesters) },
            {
                enterSuggestions(
                    state,
                    typedQueryBeforeSuggestions,
                    suggestionFocusRequesters,
                    scope,
                    suggestionListState,
                )
            },
            { focusResults(state, resultsActive) },
        )
    }
