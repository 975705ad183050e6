/*
 * Builds the key handler for the suggestion list, and it only acts on key-down events. Select and
 * Right both move focus to the results. Down moves to the next suggestion. Up moves to the
 * previous suggestion, or from the first one calls returnFromSuggestions with the view model and
 * the action focus state. Other keys return false so they pass on.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import app.selvivia.androidtv.ui.components.isSelectKey

import kotlinx.coroutines.CoroutineScope

typealias SuggestionKeyEventHandler =
    (KeyEvent) -> Boolean

// Moves focus through the suggestion list; going up from the first entry returns to the actions.
internal fun suggestionKeyEventHandler(
    state: MutableState<SearchFocusArea>,
    resultsActive: MutableState<Boolean>,
    suggestionFocusedIndex: MutableIntState,
    suggestionFocusRequesters: List<FocusRequester>,
    scope: CoroutineScope,
    suggestionListState: LazyListState,
    typedQueryBeforeSuggestions: MutableState<String?>,
    viewModel: NativeSearchViewModel,
    actionFocusedIndex: MutableIntState,
    actionFocusRequesters: List<FocusRequester>,
): SuggestionKeyEventHandler =
    { event ->
        if (event.type == KeyEventType.KeyDown) {
            // Select does not act on the focused suggestion here; like Right, it only moves focus
            // to the results.
            if (isSelectKey(event.key)) {
                focusResults(state, resultsActive)
                true
            } else {
                when (event.key) {
                    Key.DirectionDown -> {
                        // The next index is passed unclamped, so focused index 2 becomes 3, with
                        // no size check in this handler.
                        focusSuggestion(
                            suggestionFocusRequesters,
                            scope,
                            state,
                            suggestionListState,
                            suggestionFocusedIndex.intValue + 1,
                        )
                        true
                    }

                    Key.DirectionUp -> {
                        // Index 1 moves to 0, while index 0 or below leaves the list through
                        // returnFromSuggestions.
                        if (suggestionFocusedIndex.intValue > 0) {
                            focusSuggestion(
                                suggestionFocusRequesters,
                                scope,
                                state,
                                suggestionListState,
                                suggestionFocusedIndex.intValue - 1,
                            )
                        } else {
                            returnFromSuggestions(
                                scope,
                                typedQueryBeforeSuggestions,
                                viewModel,
                                suggestionListState,
                                actionFocusedIndex,
                                actionFocusRequesters,
                            )
                        }
                        // Up is consumed in both branches, so no other handler sees it.
                        true
                    }

                    Key.DirectionRight -> {
                        focusResults(state, resultsActive)
                        true
                    }

                    else -> false
                }
            }
        } else {
            // Key-up and other event types are not consumed, including the release of keys handled
            // on key-down.
            false
        }
    }
