/*
 * Builds LazyColumn content for the settings pickers and the cast takeover list. Each class
 * registers one lazy item per list entry, with key and content-type objects built over that same
 * list. It also passes a row lambda that carries the selection, the focus requester and the back
 * callback or shared state. Rows are composed on demand by index, so the row lambda reads its own
 * entry from the list.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.model.Language
import app.selvivia.androidtv.ui.components.EpisodeRowsSeasonsRowLambda
import app.selvivia.androidtv.ui.screens.board.BoardScreenSyntheticLambda4
import app.selvivia.androidtv.ui.takeover.CastTakeoverContentItemsLambda

import coil.util.ContinuationCallback

// LazyColumn content: one OptionPickerRow per option.
internal class OptionPickerPaneItemsLambda(private val options: List<PickerOption>, private val selectedOptionId: String, private val onOptionSelected: (PickerOption) -> Unit, private val selectedIndex: Int, private val focusRequester: FocusRequester, private val onBack: () -> Unit) : Function1<LazyListIntervalContent, Unit> {
    public override operator fun invoke(p0: LazyListIntervalContent) {
        // The key and content-type objects below are built over options, the same list whose size
        // sets the item count. Every index handed to a row therefore exists in the list.
        val keySelector = BoardScreenSyntheticLambda4(18, 0.toByte())
        val size = options.size
        val key = ContinuationCallback(keySelector, 5, options)
        val contentType = EpisodeRowsSeasonsRowLambda(29, options)
        // options is passed twice, once for the row lookup and once for the last-index check, so
        // both use one list.
        val itemContent = OptionPickerPaneItemLambda(options, selectedOptionId, onOptionSelected, selectedIndex, focusRequester, options, onBack)
        // The row lambda is wrapped in ComposableLambdaImpl so the lazy list can compose it per
        // item; all four builders here use the same group key.
        p0.items(size, key, contentType, ComposableLambdaImpl(2039820996, true, itemContent))
    }
}

// LazyColumn content: one OptionPickerRow per option, selecting by option id.
internal class OptionPickerPaneIdItemsLambda(private val options: List<PickerOption>, private val selectedOptionId: String, private val onOptionSelected: (String) -> Unit, private val selectedIndex: Int, private val focusRequester: FocusRequester, private val onBack: () -> Unit) : Function1<LazyListIntervalContent, Unit> {
    public override operator fun invoke(p0: LazyListIntervalContent) {
        val keySelector = BoardScreenSyntheticLambda4(14, 0.toByte())
        val size = options.size
        // Same layout as above, but the key object differs and the rows report the option id
        // instead of the option.
        val key = `Latch$await$2$2`(keySelector, 29, options)
        val contentType = EpisodeRowsSeasonsRowLambda(25, options)
        val itemContent = OptionPickerPaneIdItemLambda(options, selectedOptionId, onOptionSelected, selectedIndex, focusRequester, options, onBack)
        p0.items(size, key, contentType, ComposableLambdaImpl(2039820996, true, itemContent))
    }
}

// LazyColumn content: one LanguagePickerRow per language.
internal class LanguagePickerItemsLambda(private val languages: List<Language>, private val selectedCode: String, private val onSelect: (String) -> Unit, private val selectedIndex: Int, private val focusRequester: FocusRequester, private val onBack: () -> Unit) : Function1<LazyListIntervalContent, Unit> {
    public override operator fun invoke(p0: LazyListIntervalContent) {
        val keySelector = BoardScreenSyntheticLambda4(16, 0.toByte())
        val size = languages.size
        val key = ContinuationCallback(keySelector, 3, languages)
        val contentType = EpisodeRowsSeasonsRowLambda(27, languages)
        // Language rows follow the same pattern; each one marks itself selected by comparing
        // codes.
        val itemContent = LanguagePickerItemLambda(languages, selectedCode, onSelect, selectedIndex, focusRequester, languages, onBack)
        p0.items(size, key, contentType, ComposableLambdaImpl(2039820996, true, itemContent))
    }
}

// LazyColumn content whose rows keep their state in a shared MutableState.
internal class CastTakeoverItemsLambda(private val items: List<*>, private val selectedId: String, private val onSelect: Function1<*, *>, private val selectedIndex: Int, private val focusRequester: FocusRequester, private val state: MutableState<*>) : Function1<LazyListIntervalContent, Unit> {
    public override operator fun invoke(p0: LazyListIntervalContent) {
        val keySelector = BoardScreenSyntheticLambda4(7, 0.toByte())
        val size = items.size
        val key = `Latch$await$2$2`(keySelector, 26, items)
        val contentType = EpisodeRowsSeasonsRowLambda(22, items)
        // Every row gets the same MutableState instance, along with the selection, focus requester
        // and select callback.
        val itemContent = CastTakeoverContentItemsLambda(items, selectedId, onSelect, selectedIndex, focusRequester, state)
        p0.items(size, key, contentType, ComposableLambdaImpl(2039820996, true, itemContent))
    }
}
