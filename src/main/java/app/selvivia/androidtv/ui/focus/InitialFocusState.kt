/*
 * Groups a focus requester with a getter and a setter for whether initial focus was already
 * requested.
 */
package app.selvivia.androidtv.ui.focus

import androidx.compose.ui.focus.FocusRequester

class InitialFocusState(
    val focusRequester: FocusRequester,
    val hasRequestedFocus: () -> Boolean,
    val setHasRequestedFocus: (Boolean) -> Unit,
)
