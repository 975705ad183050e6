/*
 * Shows a full-screen TV list of the app languages from SUPPORTED_LOCALES, highlights the row
 * whose tag equals selectedTag, and passes the clicked row's tag to onSelect. Labels are built
 * once when the pane enters composition. The list opens scrolled to the selected row, which takes
 * focus after the first frame. Releasing Back on any row calls onBack.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ListItem
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R

import java.util.Locale

/** Language tags offered in the picker, each paired with its language code.
 *  The empty tag stands for the system default. */
val SUPPORTED_LOCALES: List<Pair<String, String>> = listOf(
    "" to "",
    "ar-SA" to "ar",
    "bg-BG" to "bg",
    "bn-BD" to "bn",
    "bs-BA" to "bs",
    "cs-CZ" to "cs",
    "da-DK" to "da",
    "de-DE" to "de",
    "el-GR" to "el",
    "en-US" to "en",
    "es-ES" to "es",
    "es-MX" to "es",
    "et-EE" to "et",
    "fi-FI" to "fi",
    "fr-FR" to "fr",
    "he-IL" to "he",
    "hi-IN" to "hi",
    "hr-HR" to "hr",
    "hu-HU" to "hu",
    "id-ID" to "id",
    "it-IT" to "it",
    "ja-JP" to "ja",
    "ko-KR" to "ko",
    "lt-LT" to "lt",
    "ml-IN" to "ml",
    "mr-IN" to "mr",
    "ms-MY" to "ms",
    "nl-NL" to "nl",
    "no-NO" to "no",
    "pl-PL" to "pl",
    "pt-BR" to "pt",
    "pt-PT" to "pt",
    "ro-RO" to "ro",
    "ru-RU" to "ru",
    "si-LK" to "si",
    "sr-RS" to "sr",
    "sv-SE" to "sv",
    "ta-IN" to "ta",
    "te-IN" to "te",
    "th-TH" to "th",
    "tr-TR" to "tr",
    "uk-UA" to "uk",
    "vi-VN" to "vi",
    "zh-CN" to "zh",
)

/**
 * Picker for the app language. Each language is labelled with its own display name;
 * the empty tag is labelled as the system default.
 */
@Composable
fun AppLanguagePickerPane(
    selectedTag: String,
    onSelect: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier,
) {
    // The string is read here because stringResource is composable and cannot be called inside the
    // remember block below.
    val systemDefaultLabel = stringResource(R.string.interface_app_language_system_default)
    // There are no keys, so the labels are computed once while the pane stays in composition, and
    // systemDefaultLabel is read only on that first pass.
    val options = remember {
        SUPPORTED_LOCALES.map { (tag, _) ->
            val label = if (tag.isEmpty()) {
                systemDefaultLabel
            } else {
                val locale = Locale.forLanguageTag(tag)
                // The name is in the language itself and capitalised with that locale's own case
                // rules. For example, "pt-BR" gives "português (Brasil)", which becomes "Português
                // (Brasil)".
                locale.getDisplayName(locale).replaceFirstChar { it.uppercase(locale) }
            }
            PickerOption(id = tag, label = label)
        }
    }

    // An unknown selectedTag gives -1 from indexOfFirst, which is raised to 0, so the
    // system-default row is used. "es-MX" gives index 11.
    val selectedIndex = options.indexOfFirst { it.id == selectedTag }.coerceAtLeast(0)
    // The initial index only applies when the state is first created. A later change to
    // selectedTag does not scroll the list again.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex)
    val firstFocus = remember { FocusRequester() }
    // The Unit key runs this once each time the pane enters composition.
    LaunchedEffect(Unit) {
        // Wait one frame so the list is laid out before requesting focus.
        withFrameNanos { }
        // requestFocus throws IllegalStateException when the requester is not attached to a
        // composed node. The exception is swallowed, so the pane then shows with no initial focus.
        try { firstFocus.requestFocus() } catch (_: IllegalStateException) {}
    }

    Column(
        modifier = modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.interface_app_language),
            style = MaterialTheme.typography.headlineMedium,
            color = Color.White,
        )
        Spacer(Modifier.height(16.dp))
        LazyColumn(state = listState) {
            // Only the row at selectedIndex carries firstFocus, so the initial focus lands on the
            // selected language, or on the first row when none matched.
            itemsIndexed(options) { index, option ->
                ListItem(
                    selected = option.id == selectedTag,
                    onClick = { onSelect(option.id) },
                    headlineContent = { Text(option.label) },
                    modifier = (if (index == selectedIndex) Modifier.focusRequester(firstFocus) else Modifier)
                        .onPreviewKeyEvent {
                            // Preview handlers run before the row's own key handling. Only the
                            // Back release triggers onBack and is consumed. Every other event,
                            // including Back's key-down, returns false and continues to normal
                            // handling.
                            if (it.key == Key.Back && it.type == KeyEventType.KeyUp) {
                                onBack()
                                true
                            } else {
                                false
                            }
                        },
                )
            }
        }
    }
}
