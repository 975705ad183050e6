/*
 * Runs one click action of a details screen section, picked by the fixed kind, and links a
 * callback from the caller to a shared Compose state. Kind 0 passes the meta's collection id as
 * text, and kind 1 guards a one-shot flag. Kinds 2 to 16 give the callback a setter that writes
 * into the state, and any other kind reports false when the flag is set. The state holds a
 * different type for each kind, so the caller must pair them.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.runtime.MutableState

// Click actions of the details screen sections, selected by kind.
class DetailsSectionAction(
    private val callback: (Any?) -> Unit,
    private val state: MutableState<Any?>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // meta must be non-null here, or !! throws; a null collectionTmdbId is turned into
                // the text "null" by the string template.
                callback("${(state.value as DetailsUiState).meta!!.collectionTmdbId}")
            }
            1 -> {
                // The flag is set before the callback runs, so further clicks do nothing until the
                // callback calls the function it was given, which clears the flag.
                if (!(state.value as Boolean)) {
                    state.value = true
                    callback { state.value = false }
                }
            }
            2 -> {
                callback { value: Any? -> state.value = value }
            }
            3 -> {
                callback { value: Any? -> state.value = value }
            }
            4 -> {
                callback { value: Any? -> state.value = value }
            }
            5 -> {
                callback { value: Any? -> state.value = value }
            }
            6 -> {
                callback { value: Any? -> state.value = value }
            }
            7 -> {
                callback { value: Any? -> state.value = value }
            }
            8 -> {
                callback { value: Any? -> state.value = value }
            }
            9 -> {
                callback { value: Any? -> state.value = value }
            }
            10 -> {
                callback { value: Any? -> state.value = value }
            }
            11 -> {
                callback { value: Any? -> state.value = value }
            }
            12 -> {
                callback { value: Any? -> state.value = value }
            }
            13 -> {
                callback { value: Any? -> state.value = value }
            }
            14 -> {
                callback { value: Any? -> state.value = value }
            }
            15 -> {
                callback { value: Any? -> state.value = value }
            }
            16 -> {
                callback { value: Any? -> state.value = value }
            }
            else -> {
                if ((state.value as Boolean)) callback(false)
            }
        }
    }
}
