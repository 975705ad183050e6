/*
 * Builds composable slot lambdas for a hero details block and for several settings rows.
 * heroDetailsContent stacks optional sections in a fixed order (facts, ratings, genres, overview,
 * tagline, awards) and skips each absent one together with its spacing and divider. The settings
 * factories read State and MutableState values during composition, so their rows recompose when
 * those values change, and their click handlers write back to MutableStates to open a picker or
 * PIN entry. A focus requester goes to a row only when highlightSection holds that row's key, so
 * focus can return to the row that was last highlighted.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text as TvText
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.AudioOutputMode
import app.selvivia.androidtv.ui.screens.settings.SettingRow
import app.selvivia.androidtv.ui.screens.settings.SettingToggleRow
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import app.selvivia.androidtv.ui.screens.settings.audioOutputModeDescriptionRes
import app.selvivia.androidtv.ui.screens.settings.audioOutputModeLabelRes
import app.selvivia.androidtv.ui.theme.GlassTokens

/** Hero detail block: facts, ratings, genres, overview, tagline and awards. */
internal fun heroDetailsContent(
    facts: List<String>,
    imdbRating: String?,
    tomatoMeter: Int?,
    genres: List<String>?,
    overview: String,
    tagline: String?,
    awards: String?,
): @Composable (Boolean) -> Unit = { showAwardsHairline ->
    Column(modifier = Modifier.fillMaxWidth()) {
        // An empty facts list skips the line. Otherwise items are joined with a middle dot padded
        // by two spaces on each side, so ["2021", "PG-13"] becomes "2021  ·  PG-13", and the
        // result is cut to one line.
        if (facts.isNotEmpty()) {
            TvText(
                facts.joinToString("  \u00b7  "),
                modifier = Modifier.fillMaxWidth(),
                color = GlassTokens.RowText,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The ratings row appears if either rating exists, and each badge is added only when it is
        // present. spacedBy with CenterHorizontally keeps one or two badges centred with a 20 dp
        // gap between them.
        if (imdbRating != null || tomatoMeter != null) {
            Spacer(Modifier.height(14.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(20.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (imdbRating != null) {
                    ImdbBadge(imdbRating)
                }
                if (tomatoMeter != null) {
                    TomatoMeter(tomatoMeter)
                }
            }
        }
        // A null or empty genre list is skipped just like facts, but genres may wrap to two lines.
        if (genres != null && genres.isNotEmpty()) {
            Spacer(Modifier.height(14.dp))
            TvText(
                genres.joinToString("  \u00b7  "),
                modifier = Modifier.fillMaxWidth(),
                color = GlassTokens.RowText,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A blank overview also drops its hairline, so no divider sits above a missing section;
        // overview and tagline each bring their own 16 dp gap, hairline and 16 dp gap.
        if (overview.isNotBlank()) {
            Spacer(Modifier.height(16.dp))
            SectionHairline()
            Spacer(Modifier.height(16.dp))
            TvText(
                overview,
                color = GlassTokens.RowText,
                overflow = TextOverflow.Ellipsis,
                maxLines = 6,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The tagline is checked only for null, so an empty string still adds its spacers and
        // hairline.
        if (tagline != null) {
            Spacer(Modifier.height(16.dp))
            SectionHairline()
            Spacer(Modifier.height(16.dp))
            TvText(
                tagline,
                modifier = Modifier.fillMaxWidth(),
                color = GlassTokens.SubtitleText,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Unlike the other sections, the awards hairline depends on the caller's Boolean; when it
        // is false, only the 16 dp gap separates awards from the section above.
        if (awards != null) {
            if (showAwardsHairline) {
                Spacer(Modifier.height(16.dp))
                SectionHairline()
            }
            Spacer(Modifier.height(16.dp))
            // Modifier.align is available because this code runs inside Column's ColumnScope, and
            // it centres the awards line horizontally.
            HeroAwardsLine(awards, Modifier.align(Alignment.CenterHorizontally))
        }
    }
}

/** Settings row for the audio output mode. */
internal fun audioOutputItem(
    onHighlight: (String?) -> Unit,
    focusRequester: FocusRequester,
    onFocus: () -> Unit,
    onShowInfo: (String) -> Unit,
    audioOutputMode: State<AudioOutputMode>,
    showAudioOutputPicker: MutableState<Boolean>,
    highlightSection: MutableState<String?>,
): @Composable LazyItemScope.() -> Unit = {
    SettingRow(title = stringResource(R.string.device_audio_output),
        value = stringResource(audioOutputMode.value.audioOutputModeLabelRes()),
        onClick = remember(onHighlight) {
            {
                // The key "audio_output" passed here is the same string compared with
                // highlightSection below, so after the picker closes this row gets the focus
                // requester.
                onHighlight("audio_output")
                showAudioOutputPicker.value = true
            }
        },
        description = stringResource(audioOutputMode.value.audioOutputModeDescriptionRes()),
        focusRequester = if (highlightSection.value == "audio_output") focusRequester else null,
        onFocus = onFocus,
        onLongClick = remember(onShowInfo) { { onShowInfo("audio_output") } })
}

/** Toggle row for showing the profile picker on start. */
internal fun showWhosWatchingItem(
    viewModel: SettingsViewModel,
    focusRequester: FocusRequester,
    defaultFocusRequester: FocusRequester,
    onFocus: () -> Unit,
    onShowInfo: (String) -> Unit,
    showWhosWatching: State<Boolean>,
    highlightSection: MutableState<String?>,
): @Composable LazyItemScope.() -> Unit = {
    val title = stringResource(R.string.interface_show_whos_watching)
    val description = stringResource(R.string.interface_show_whos_watching_desc)
    val checked = showWhosWatching.value
    val onCheckedChange = remember(viewModel) { viewModel::setShowWhosWatching }
    val section = highlightSection.value
    // Focus this row when it is highlighted, or by default when nothing is highlighted.
    val rowFocusRequester = when {
        // For example, when section is "audio_output" this row gets null, so only the row whose
        // key matches holds a requester, and the default requester applies only when nothing is
        // highlighted.
        section == "show_whos_watching" -> focusRequester
        section == null -> defaultFocusRequester
        else -> null
    }
    SettingToggleRow(title = title,
        checked = checked,
        onCheckedChange = onCheckedChange,
        description = description,
        focusRequester = rowFocusRequester,
        onFocus = onFocus,
        onLongClick = remember(onShowInfo) { { onShowInfo("show_whos_watching") } })
}

/** Change and remove PIN rows of the profile drill-in. */
internal fun pinSettingsContent(
    changePinFocusRequester: FocusRequester,
    onHighlight: (String?) -> Unit,
    onSetPin: (String?) -> Unit,
    toast: GlassToastController,
    pinRemovedMessage: String,
    pinInput: MutableState<String>,
    showPinEntry: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
    SettingRow(title = stringResource(R.string.edit_profile_change_pin),
        value = "",
        onClick = remember {
            {
                // Clearing pinInput before the entry opens means every opening starts from an
                // empty value. This remember has no keys, so the lambda keeps the state objects
                // captured at first composition.
                pinInput.value = ""
                showPinEntry.value = true
            }
        },
        focusRequester = changePinFocusRequester,
        onFocus = remember(onHighlight) { { onHighlight("change_pin") } },
        showChevron = true)
    SettingRow(title = stringResource(R.string.edit_profile_remove_pin),
        value = "",
        onClick = remember(onSetPin, toast, pinRemovedMessage, onHighlight) {
            {
                // Calls onSetPin with null, shows pinRemovedMessage as a toast, then clears the
                // highlight with null. The remember is keyed on all four captured values, so the
                // lambda is rebuilt when any of them changes.
                onSetPin(null)
                toast.show(pinRemovedMessage)
                onHighlight(null)
            }
        },
        onFocus = remember(onHighlight) { { onHighlight("remove_pin") } },
        destructive = true,
        isLast = true)
}
