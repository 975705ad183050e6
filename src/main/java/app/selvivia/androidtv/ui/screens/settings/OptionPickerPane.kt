package app.selvivia.androidtv.ui.screens.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.model.Language

/**
 * A single-choice picker that replaces the pane's list: [title] as a header, one row per option,
 * the [selectedId] row checked and focused first. A click calls [onSelect] with the option id;
 * Back calls [onBack].
 */
@Composable
fun OptionPickerPane(
    title: String,
    options: List<PickerOption>,
    selectedId: String,
    onSelect: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    BackHandler(onBack = onBack)
    val requester = remember { FocusRequester() }
    // The selected row takes focus; with no match, the first row does.
    val focusIndex = options.indexOfFirst { it.id == selectedId }.coerceAtLeast(0)
    LaunchedEffect(Unit) { requestLanguageFocus(requester) }
    // Starting at the selected row keeps it composed, so its requester is attached when focus is requested.
    LazyColumn(modifier = modifier.fillMaxSize(), state = rememberLazyListState(focusIndex), contentPadding = PaddingValues(32.dp)) {
        item { SettingSectionHeader(title) }
        items(options.size) { index ->
            val option = options[index]
            ListItem(
                selected = option.id == selectedId,
                onClick = { onSelect(option.id) },
                headlineContent = { Text(option.label) },
                supportingContent = option.description?.let { { Text(it) } },
                trailingContent = if (option.id == selectedId) {
                    { Icon(option.trailingIcon ?: Icons.Default.Check, contentDescription = null) }
                } else {
                    option.trailingIcon?.let { icon -> { Icon(icon, contentDescription = null) } }
                },
                modifier = if (index == focusIndex) Modifier.focusRequester(requester) else Modifier,
            )
        }
    }
}

/** The language picker: [OptionPickerPane] over [languages], each shown by its display label. */
@Composable
fun LanguagePickerPane(
    title: String,
    languages: List<Language>,
    selectedCode: String,
    onSelect: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val options = languages.map { PickerOption(it.code, languageDisplayLabel(it.code)) }
    OptionPickerPane(title, options, selectedCode, onSelect, onBack, modifier)
}
