/*
 * Stores every argument of one SearchInputSection call together with its two change masks, and
 * repeats that call whenever it is invoked with a Composer. It is typed as a function of a
 * Composer and an Int, so a holder needs only those two values to run it again. The stored
 * arguments are read-only, so each invocation passes the same query, callbacks, focus requesters,
 * flags, paddings and modifier. Only the masks are adjusted on the way through.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.unit.Dp

/**
 * Vuelve a componer [SearchInputSection] con los mismos argumentos
 * y los flags de cambio actualizados.
 */
private class SearchInputSectionUpdate(
    private val query: String,
    private val onQueryChange: (String) -> Unit,
    private val onSearch: () -> Unit,
    private val isExpanded: Boolean,
    private val isLoading: Boolean,
    private val searchCompleted: Int,
    private val searchTotal: Int,
    private val focusRequester: FocusRequester?,
    private val externalFocusRequester: FocusRequester?,
    private val onFocusChanged: ((FocusState) -> Unit)?,
    private val showVoiceButton: Boolean,
    private val isListening: Boolean,
    private val micFocusRequester: FocusRequester?,
    private val micExternalFocusRequester: FocusRequester?,
    private val onMicClick: (() -> Unit)?,
    private val onMicFocused: (() -> Unit)?,
    private val startPadding: Dp,
    private val endPadding: Dp,
    private val modifier: Modifier,
    private val `$changed`: Int,
    private val `$changed1`: Int,
) : Function2<Composer?, Int, Unit> {
    /**
     * The `$composition` argument is ignored, and the received composer is passed straight through
     * to SearchInputSection.
     */
    @Composable
    override operator fun invoke(`$composer`: Composer?, `$composition`: Int) {
        // The first mask gets its lowest bit set before it goes through the Compose runtime's
        // updateChangedFlags. The second mask goes through that call unaltered.
        SearchInputSection(
            query = query,
            onQueryChange = onQueryChange,
            onSearch = onSearch,
            isExpanded = isExpanded,
            isLoading = isLoading,
            searchCompleted = searchCompleted,
            searchTotal = searchTotal,
            focusRequester = focusRequester,
            externalFocusRequester = externalFocusRequester,
            onFocusChanged = onFocusChanged,
            showVoiceButton = showVoiceButton,
            isListening = isListening,
            micFocusRequester = micFocusRequester,
            micExternalFocusRequester = micExternalFocusRequester,
            onMicClick = onMicClick,
            onMicFocused = onMicFocused,
            startPadding = startPadding,
            endPadding = endPadding,
            modifier = modifier,
            `$composer` = `$composer`,
            `$changed` = updateChangedFlags(`$changed` or 0x1),
            `$changed1` = updateChangedFlags(`$changed1`),
        )
    }
}
