/*
 * Builds a TV settings panel for subtitle appearance as a lazy vertical list of rows. Each row
 * shows a value supplied by the caller and reports edits through a callback, so the panel keeps no
 * style state of its own and only reflects new values when the caller recomposes it. Focus is
 * linked across the first rows with FocusRequesters: the caller's requester goes on the font color
 * row, and two remembered requesters go on the background and bold rows. The pill rows go through
 * PillSettingRow, which adds a label and spacing around SubtitlePillRow.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite

/**
 * These keys are the values handed to the change callbacks, and their order is the order the pills
 * appear in. Each key needs an entry in the matching label map inside SubtitleStylePanel, or its
 * pill text falls back to an empty string.
 */
val FONT_COLOR_OPTIONS = listOf("white", "yellow", "cyan", "green", "gray")
val BACKGROUND_OPTIONS = listOf("none", "semi_transparent", "solid")

/**
 * Subtitle appearance panel — font color, background, bold, size, opacity,
 * vertical-position offset, and a reset row.
 *
 * `firstFocusRequester` is attached to the font color row.
 * `onNavigateLeft` is passed to every row.
 */
@Composable
fun SubtitleStylePanel(
    fontColor: String,
    background: String,
    bold: Boolean,
    subtitleSize: Int,
    subtitleVerticalOffset: Int,
    subtitleOpacity: Int,
    onFontColorChange: (String) -> Unit,
    onBackgroundChange: (String) -> Unit,
    onBoldChange: (Boolean) -> Unit,
    onSubtitleSizeChange: (Int) -> Unit,
    onSubtitleVerticalOffsetChange: (Int) -> Unit,
    onSubtitleOpacityChange: (Int) -> Unit,
    onReset: () -> Unit,
    onNavigateLeft: () -> Unit,
    firstFocusRequester: FocusRequester,
    modifier: Modifier
) {
    // Labels are read from string resources on every composition, so they follow the device
    // locale. The map keys must match FONT_COLOR_OPTIONS exactly.
    val fontColorLabels = mapOf(
        "white" to stringResource(R.string.player_subtitle_style_font_color_white),
        "yellow" to stringResource(R.string.player_subtitle_style_font_color_yellow),
        "cyan" to stringResource(R.string.player_subtitle_style_font_color_cyan),
        "green" to stringResource(R.string.player_subtitle_style_font_color_green),
        "gray" to stringResource(R.string.player_subtitle_style_font_color_gray)
    )
    val backgroundLabels = mapOf(
        "none" to stringResource(R.string.player_subtitle_style_background_none),
        "semi_transparent" to stringResource(R.string.player_subtitle_style_background_semi_transparent),
        "solid" to stringResource(R.string.player_subtitle_style_background_solid)
    )

    // remember keeps the same requester objects across recompositions, so the links between rows
    // stay valid. rowRequester1 is both the font row's next target and the background row's own
    // requester. rowRequester2 is attached only to the bold row here.
    val rowRequester1 = remember { FocusRequester() }
    val rowRequester2 = remember { FocusRequester() }

    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The caller's firstFocusRequester sits on this row, so the caller can move focus into the
        // panel here. The row is flagged as first and names rowRequester1 as its next target.
        item {
            PillSettingRow(
                label = stringResource(R.string.player_subtitle_style_font_color),
                options = FONT_COLOR_OPTIONS,
                currentValue = fontColor,
                onSelect = onFontColorChange,
                labelFor = { fontColorLabels[it] ?: "" },
                onNavigateLeft = onNavigateLeft,
                focusRequester = firstFocusRequester,
                nextFocusRequester = rowRequester1,
                isFirstRow = true
            )
        }

        // The background row points back to firstFocusRequester as its previous target. It passes
        // no next target, so the default null reaches SubtitlePillRow.
        item {
            PillSettingRow(
                label = stringResource(R.string.player_subtitle_style_background),
                options = BACKGROUND_OPTIONS,
                currentValue = background,
                onSelect = onBackgroundChange,
                labelFor = { backgroundLabels[it] ?: "" },
                onNavigateLeft = onNavigateLeft,
                focusRequester = rowRequester1,
                previousFocusRequester = firstFocusRequester
            )
        }

        item {
            BoldRow(
                bold = bold,
                onBoldChange = onBoldChange,
                onNavigateLeft = onNavigateLeft,
                focusRequester = rowRequester2
            )
        }

        // The formatter appends a percent sign to the raw integer, so a size of 100 is shown as
        // "100%". The slider is limited to 25..200 in steps of 5.
        item {
            SettingSliderRow(
                label = stringResource(R.string.player_subtitle_style_size),
                value = subtitleSize,
                onValueChange = onSubtitleSizeChange,
                range = 25..200,
                step = 5,
                valueFormatter = { "$it%" },
                onNavigateLeft = onNavigateLeft,
                showDivider = false
            )
        }

        // Opacity uses the same percent display, with a lower bound of 10 instead of 0.
        item {
            SettingSliderRow(
                label = stringResource(R.string.player_subtitle_style_opacity),
                value = subtitleOpacity,
                onValueChange = onSubtitleOpacityChange,
                range = 10..100,
                step = 5,
                valueFormatter = { "$it%" },
                onNavigateLeft = onNavigateLeft,
                showDivider = false
            )
        }

        // The vertical offset moves in steps of 1 across 0..95, which is finer than the size and
        // opacity rows, and is also shown as a percentage.
        item {
            SettingSliderRow(
                label = stringResource(R.string.player_subtitle_style_offset),
                value = subtitleVerticalOffset,
                onValueChange = onSubtitleVerticalOffsetChange,
                range = 0..95,
                step = 1,
                valueFormatter = { "$it%" },
                onNavigateLeft = onNavigateLeft,
                showDivider = false
            )
        }

        // This row only calls onReset. The restored values reach the panel when the caller passes
        // them back in as parameters.
        item {
            ResetItem(onReset = onReset, onNavigateLeft = onNavigateLeft)
        }
    }
}

/** A labelled row of selectable pills. */
@Composable
private fun <T> PillSettingRow(
    label: String,
    options: List<T>,
    currentValue: T,
    onSelect: (T) -> Unit,
    labelFor: (T) -> String,
    onNavigateLeft: () -> Unit,
    focusRequester: FocusRequester,
    previousFocusRequester: FocusRequester? = null,
    nextFocusRequester: FocusRequester? = null,
    isFirstRow: Boolean = false,
    initialHasFocus: Boolean = false
) {
    // The label spans the full width above the pills, and a fixed 8dp spacer separates the two.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = label,
            modifier = Modifier.fillMaxWidth(),
            color = LocalPlayerWhite.current,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(modifier = Modifier.height(8.dp))
        // This wrapper always passes null for onFirstItemKeyDown and forwards every other argument
        // unchanged. initialHasFocus keeps its false default, because no call in
        // SubtitleStylePanel sets it.
        SubtitlePillRow(
            options = options,
            currentValue = currentValue,
            onSelect = onSelect,
            labelFor = labelFor,
            onFirstItemKeyDown = null,
            onNavigateLeft = onNavigateLeft,
            focusRequester = focusRequester,
            previousFocusRequester = previousFocusRequester,
            nextFocusRequester = nextFocusRequester,
            isFirstRow = isFirstRow,
            initialHasFocus = initialHasFocus
        )
    }
}
