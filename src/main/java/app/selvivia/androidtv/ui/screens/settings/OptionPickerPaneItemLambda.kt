/*
 * Composes one row of a lazy picker list per call. Each class looks up the entry at the given
 * index, remembers a click handler tied to the current callback and entry, and draws the row with
 * its selected flag, first and last position and back handler. Only the row at selectedIndex gets
 * the focus requester; if selectedIndex matches no index, no row gets it. The classes differ in
 * entry type, in what a click reports and in whether a description is shown.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.model.Language

import okhttp3.internal.http2.`Http2Connection$ReaderRunnable`

// Row content for one option; only the selected row gets the focus requester.
internal class OptionPickerPaneItemLambda(private val items: List<PickerOption>, private val selectedOptionId: String, private val onOptionSelected: (PickerOption) -> Unit, private val selectedIndex: Int, private val focusRequester: FocusRequester, private val options: List<PickerOption>, private val onBack: () -> Unit) : Function4<LazyItemScopeImpl, Int, GapComposer, Int, Unit> {
    public override operator fun invoke(p0: LazyItemScopeImpl, p1: Int, p2: GapComposer, p3: Int) {
        // When the caller left p0's bits unset, compare the scope with its last value to mark it
        // changed (4) or same (2); the next check does the same for the index in its own slot (32
        // or 16).
        var dirty = if ((p3 and 6) == 0) (if (p2.changed(p0)) 4 else 2) or p3 else p3
        if ((p3 and 0x30) == 0) {
            dirty = dirty or (if (p2.changed(p1)) 32 else 16)
        }
        // Runs the body unless the flags say both inputs are unchanged and the force bit is clear;
        // otherwise skipToGroupEnd keeps the previous output.
        if (p2.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
            // p1 is the index from the lazy list; it stays below items.size because the items call
            // sizes the list from this same list.
            val option = items.get(p1)
            p2.startReplaceGroup(960483592)
            val onSelect = onOptionSelected
            // The handler is rebuilt only when the callback or the option differs from the last
            // composition, or nothing is stored yet; otherwise the row keeps the same handler
            // object.
            val invalid = p2.changed(onSelect) or p2.changed(option)
            var onClick = p2.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = OptionPickerPaneSelectAction(onSelect, option)
                p2.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            OptionPickerRow(option.label, option.id == selectedOptionId, onClick as () -> Unit, null, option.description, if (p1 == selectedIndex) focusRequester else null, p1 == 0, p1 == options.lastIndex, onBack, false, p2, 0, 0, 0x408)
            p2.end(false)
        } else {
            p2.skipToGroupEnd()
        }
    }
}

// Row content for one option without description; selection reports the option id.
internal class OptionPickerPaneIdItemLambda(private val items: List<PickerOption>, private val selectedOptionId: String, private val onOptionSelected: (String) -> Unit, private val selectedIndex: Int, private val focusRequester: FocusRequester, private val options: List<PickerOption>, private val onBack: () -> Unit) : Function4<LazyItemScopeImpl, Int, GapComposer, Int, Unit> {
    public override operator fun invoke(p0: LazyItemScopeImpl, p1: Int, p2: GapComposer, p3: Int) {
        var dirty = if ((p3 and 6) == 0) (if (p2.changed(p0)) 4 else 2) or p3 else p3
        if ((p3 and 0x30) == 0) {
            dirty = dirty or (if (p2.changed(p1)) 32 else 16)
        }
        if (p2.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
            val option = items.get(p1)
            p2.startReplaceGroup(-1501664767)
            val onSelect = onOptionSelected
            val invalid = p2.changed(onSelect) or p2.changed(option)
            var onClick = p2.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = OptionPickerPaneIdSelectAction(onSelect, option)
                p2.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            OptionPickerRow(option.label, option.id == selectedOptionId, onClick as () -> Unit, null, null, if (p1 == selectedIndex) focusRequester else null, p1 == 0, p1 == options.lastIndex, onBack, false, p2, 0, 0, 0x438)
            p2.end(false)
        } else {
            p2.skipToGroupEnd()
        }
    }
}

// Row content for one language; only the selected row gets the focus requester.
internal class LanguagePickerItemLambda(private val items: List<Language>, private val selectedCode: String, private val onSelect: (String) -> Unit, private val selectedIndex: Int, private val focusRequester: FocusRequester, private val languages: List<Language>, private val onBack: () -> Unit) : Function4<LazyItemScopeImpl, Int, GapComposer, Int, Unit> {
    public override operator fun invoke(p0: LazyItemScopeImpl, p1: Int, p2: GapComposer, p3: Int) {
        var dirty = if ((p3 and 6) == 0) (if (p2.changed(p0)) 4 else 2) or p3 else p3
        if ((p3 and 0x30) == 0) {
            dirty = dirty or (if (p2.changed(p1)) 32 else 16)
        }
        if (p2.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
            val language = items.get(p1)
            p2.startReplaceGroup(1268994498)
            // Selection is decided by comparing language codes, not by index.
            val selected = language.code == selectedCode
            val select = onSelect
            val invalid = p2.changed(select) or p2.changed(language)
            var onClick = p2.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                // The handler takes the select callback and this language, and is remembered under
                // the same rule as the option rows.
                onClick = `Http2Connection$ReaderRunnable`(select, 3, language)
                p2.updateRememberedValue(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            LanguagePickerRow(language, selected, onClick as () -> Unit, null, if (p1 == selectedIndex) focusRequester else null, p1 == 0, p1 == languages.lastIndex, onBack, p2, 0)
            p2.end(false)
        } else {
            p2.skipToGroupEnd()
        }
    }
}
