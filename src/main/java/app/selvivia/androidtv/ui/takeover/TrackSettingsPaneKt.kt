package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.ui.components.GlassActionRow
import app.selvivia.androidtv.ui.components.GlassSelectRow
import app.selvivia.androidtv.ui.components.GlassToggleRow
import app.selvivia.androidtv.ui.components.ProvideTvPivotOffset
import app.selvivia.androidtv.ui.screens.settings.languageDisplayLabel
import kotlinx.coroutines.delay

// Vertical gap between settings rows.
val SETTINGS_ROW_GAP = 8.dp

/**
 * Renders a list of [SettingsRowSpec]s as glass rows or, when [pick] is
 * non-null, the drill-down list of languages for the matching language row.
 * Focus is moved between the two lists explicitly via the requesters.
 */
@Composable internal fun SettingsPane(rows: List<SettingsRowSpec>, pick: LanguagePick?, onPickChange: (LanguagePick?) -> Unit, entryFocusRequester: FocusRequester, modifier: Modifier = Modifier) {
    // One FocusRequester per main row so we can pin focus on the row that
    // opened the drill-down and hand it back on Back.
    val rowRequesters: List<FocusRequester> = remember(rows.size) {
        // Recreated only when the row count changes. Row 0 is reached through entryFocusRequester
        // instead.
        List(rows.size) { FocusRequester() }
    }
    // Index of the main row that opened the drill-down.
    var returnRow by remember { mutableIntStateOf(0) }
    // Set while a drill-down is open so closing it knows to restore focus to
    // the main row.
    var pickWasOpen by remember { mutableStateOf(value = false) }

    // Throws if no language row carries this pick, so callers must only pass a pick that one of
    // the rows uses.
    val active: SettingsRowSpec.LanguageRow? = pick?.let { rows.filterIsInstance<SettingsRowSpec.LanguageRow>().first { it.pick == pick } }

    val listState = rememberLazyListState()
    // Keyed on the list size, so switching between two rows whose lists have the same length
    // reuses the requesters.
    val languageRequesters = remember(active?.languages?.size) {
        List(active?.languages?.size ?: 0) { FocusRequester() }
    }
    // Runs on every pick change: moves focus into the drill-down on open and
    // back to the row that opened it on return. A failed focus request is
    // retried once after a short delay.
    LaunchedEffect(pick) {
        // Waits one frame so the list just swapped in by this pick change is composed and its
        // requesters are attached before focus is requested.
        withFrameNanos { }
        if (active == null) {
            // Returning to the main list (Back out of a drill-down).
            if (pickWasOpen) {
                // Cleared first so a later null pick without a drill-down in between does not move
                // focus again.
                pickWasOpen = false
                runCatching {
                    (if (returnRow == 0) entryFocusRequester else rowRequesters[returnRow]).requestFocus()
                }.onFailure {
                    delay(50)
                    runCatching {
                        (if (returnRow == 0) entryFocusRequester else rowRequesters[returnRow]).requestFocus()
                    }
                }
            }
            return@LaunchedEffect
        }
        pickWasOpen = true
        // Focus starts on the currently selected language. If the stored code is not in the list,
        // indexOfFirst gives -1, which is clamped to the first item.
        val index = active.languages.indexOfFirst { it.code == active.code }.coerceAtLeast(0)
        // The list item index equals the language index. Only scroll if
        // the target item isn't visible.
        val visible = listState.layoutInfo.visibleItemsInfo
        if (visible.none { it.index == index }) {
            listState.scrollToItem(index)
            // Lets the scroll settle for a frame so the target item is composed before its
            // requester is used.
            withFrameNanos { }
        }
        // requestFocus throws when its requester is not yet attached. An empty language list also
        // lands here, because index is 0 and there is no requester to index.
        runCatching { languageRequesters[index].requestFocus() }.onFailure {
            delay(50)
            runCatching { languageRequesters[index].requestFocus() }
        }
    }

    // With no active pick the main rows show, and the drill-down's list state is not attached.
    if (active == null) {
        // Bottom padding keeps the last row clear of the takeover's bottom edge.
        LazyColumn(
            modifier = modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = CONTENT_INSET_TOP.dp),
            verticalArrangement = Arrangement.spacedBy(SETTINGS_ROW_GAP),
        ) {
            itemsIndexed(rows) { index, spec ->
                val rowModifier = Modifier.focusProperties {
                    // Cancel at both ends keeps D-pad focus from leaving the pane past the first
                    // or last row.
                    if (index == 0) up = FocusRequester.Cancel
                    if (index == rows.lastIndex) down = FocusRequester.Cancel
                }
                // Language rows show the selected language and open the
                // drill-down; toggle rows show an ON/OFF value and a
                // description line.
                when (spec) {
                    is SettingsRowSpec.LanguageRow -> GlassActionRow(
                        label = spec.title,
                        onClick = {
                            returnRow = index
                            onPickChange(spec.pick)
                        },
                        modifier = rowModifier,
                        focusRequester = if (index == 0) entryFocusRequester else rowRequesters[index],
                        description = languageDisplayLabel(spec.code),
                        trailingArrow = true,
                    )
                    is SettingsRowSpec.ToggleRow -> GlassToggleRow(
                        label = spec.title,
                        checked = spec.checked,
                        onToggle = spec.onToggle,
                        modifier = rowModifier,
                        focusRequester = if (index == 0) entryFocusRequester else rowRequesters[index],
                        description = spec.description,
                    )
                }
            }
        }
    } else {
        // Drill-down list of the active row's languages.
        ProvideTvPivotOffset {
            LazyColumn(
                modifier = modifier,
                state = listState,
            ) {
                // Picking a language saves it and closes the drill-down. The resulting null pick
                // restores focus to returnRow.
                itemsIndexed(active.languages) { index, language ->
                    GlassSelectRow(
                        label = languageDisplayLabel(language.code),
                        selected = language.code == active.code,
                        onClick = {
                            active.onChange(language.code)
                            onPickChange(null)
                        },
                        modifier = Modifier.focusProperties {
                            // Same edge rule as the main list, so focus cannot leave the
                            // drill-down vertically.
                            if (index == 0) up = FocusRequester.Cancel
                            if (index == active.languages.lastIndex) down = FocusRequester.Cancel
                        },
                        focusRequester = languageRequesters[index],
                    )
                }
            }
        }
    }
}
