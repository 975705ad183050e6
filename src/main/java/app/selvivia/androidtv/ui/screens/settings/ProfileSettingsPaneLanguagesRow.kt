/*
 * Builds the languages row of the content filters list from the current filter state and the
 * loaded options. It wires the row's click and drill-in to the caller's callbacks.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.network.ContentFiltersState

/**
 * Content of the languages row in the content filters list. When there are
 * no options to list below it, the row is marked as the last one.
 */
internal class ProfileSettingsPaneLanguagesRow(
    private val state: ContentFiltersState,
    private val loaded: ContentFiltersViewModel.State.Loaded,
    private val options: List<*>,
    private val onLanguagesChange: (Set<String>) -> Unit,
    private val onBack: () -> Unit,
    private val onLanguagesDrill: (String) -> Unit,
    private val firstRequester: FocusRequester,
    private val languagesRequester: FocusRequester,
    private val focusedKey: MutableState<String?>,
    private val languagesSelected: MutableState<Set<String>>,
) {

    @Composable
    fun LazyItemScope.Content() {
        val title = stringResource(R.string.content_filters_languages)
        // The shown value is derived from both the languages selected in state and the languages
        // offered by the loaded options.
        val value = contentFilterLanguagesValue(state.languages, loaded.options.languages)
        val description = stringResource(R.string.content_filters_languages_desc)
        // The "languages" key here matches the key passed to onLanguagesDrill below.
        val requester = requesterFor(firstRequester, languagesRequester, focusedKey, "languages")
        // Only the size of options matters here: an empty list marks this row as the last one.
        val empty = options.isEmpty()
        // languagesSelected.value is read at click time, not when the lambda is remembered, so the
        // latest set is sent even though only onLanguagesChange is a key.
        val onLanguagesClick = remember(onLanguagesChange) {
            { onLanguagesChange(languagesSelected.value) }
        }
        val onLanguagesDrillIn = remember(onLanguagesDrill) {
            { onLanguagesDrill("languages") }
        }

        SettingRow(
            title = title,
            value = value,
            onClick = onLanguagesClick,
            description = description,
            requester = requester,
            onMoveLeft = onBack,
            onDrillIn = onLanguagesDrillIn,
            isLast = empty,
        )
    }
}
