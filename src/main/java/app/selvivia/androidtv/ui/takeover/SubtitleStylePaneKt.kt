/*
 * Builds three settings panes for the player overlay: audio languages, subtitle languages with two
 * toggles, and subtitle style. The two language panes turn the current values from their callbacks
 * object into a list of row specs and hand that list to SettingsPane. They pass the caller's
 * `pick` and `onPickChange` through unchanged, so the caller holds the state of which language row
 * is picked. The style pane lays out two pill rows and two sliders in a lazy column. One shared
 * FocusRequester links the lower rows' leftward focus, and each row writes its changes straight
 * back through the style callbacks.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.LayoutDirection

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Languages
import app.selvivia.androidtv.domain.model.SUBTITLE_BACKGROUND_OPTIONS
import app.selvivia.androidtv.domain.model.SUBTITLE_FONT_COLOR_OPTIONS
import app.selvivia.androidtv.domain.model.SUBTITLE_OPACITY_RANGE
import app.selvivia.androidtv.domain.model.SUBTITLE_VERTICAL_OFFSET_RANGE
import app.selvivia.androidtv.ui.components.GlassPillRow
import app.selvivia.androidtv.ui.components.GlassSliderRow
import app.selvivia.androidtv.ui.player.AudioSettingsCallbacks
import app.selvivia.androidtv.ui.player.SubtitleSettingsCallbacks
import app.selvivia.androidtv.ui.player.SubtitleStyleCallbacks
import app.selvivia.androidtv.ui.theme.GlassTokens


/**
 * Audio language settings: a preferred and a secondary language row, laid out by
 * [SettingsPane]. [pick] selects which language row's options are shown; [onPickChange]
 * reports a change of that selection.
 */
@Composable
fun AudioSettingsPane(
    callbacks: AudioSettingsCallbacks,
    pick: LanguagePick?,
    onPickChange: (LanguagePick?) -> Unit,
    entryFocusRequester: FocusRequester,
    fills: SeasonRowFills,
    modifier: Modifier = Modifier,
) {
    // Rows are rebuilt on every recomposition from the callbacks' current values, so each row
    // shows the latest language code. The `pick` on each LanguageRow is the key that SettingsPane
    // compares against the `pick` argument; PREFERRED and SECONDARY must stay distinct for the two
    // rows to be told apart.
    val rows = listOf(
        SettingsRowSpec.LanguageRow(
            pick = LanguagePick.PREFERRED,
            title = stringResource(R.string.playback_preferred_language),
            code = callbacks.preferredLanguage,
            languages = Languages.audioPreferredLanguages,
            onChange = callbacks.onPreferredLanguageChange,
        ),
        SettingsRowSpec.LanguageRow(
            pick = LanguagePick.SECONDARY,
            title = stringResource(R.string.playback_secondary_language),
            code = callbacks.secondaryLanguage,
            languages = Languages.audioSecondaryLanguages,
            onChange = callbacks.onSecondaryLanguageChange,
        ),
    )
    // Passing `pick` and `onPickChange` through untouched keeps this pane stateless; a caller that
    // ignores `onPickChange` leaves the picked row unchanged.
    SettingsPane(
        rows = rows,
        pick = pick,
        onPickChange = onPickChange,
        entryFocusRequester = entryFocusRequester,
        modifier = modifier,
    )
}

/**
 * Subtitle settings: preferred and secondary language rows plus the clean-SDH and
 * foreign-audio-only toggles.
 */
@Composable
fun SubtitleSettingsPane(
    callbacks: SubtitleSettingsCallbacks,
    pick: LanguagePick?,
    onPickChange: (LanguagePick?) -> Unit,
    entryFocusRequester: FocusRequester,
    fills: SeasonRowFills,
    modifier: Modifier = Modifier,
) {
    // The two language rows match the audio pane's layout but draw their choices from the subtitle
    // language lists. After them come two toggle rows whose checked state is read from the
    // callbacks and whose changes are forwarded without any local state.
    val rows = listOf(
        SettingsRowSpec.LanguageRow(
            pick = LanguagePick.PREFERRED,
            title = stringResource(R.string.playback_preferred_language),
            code = callbacks.preferredLanguage,
            languages = Languages.subtitlePreferredLanguages,
            onChange = callbacks.onPreferredLanguageChange,
        ),
        SettingsRowSpec.LanguageRow(
            pick = LanguagePick.SECONDARY,
            title = stringResource(R.string.playback_secondary_language),
            code = callbacks.secondaryLanguage,
            languages = Languages.subtitleSecondaryLanguages,
            onChange = callbacks.onSecondaryLanguageChange,
        ),
        SettingsRowSpec.ToggleRow(
            title = stringResource(R.string.playback_clean_sdh_subtitles),
            description = stringResource(R.string.playback_clean_sdh_subtitles_desc),
            checked = callbacks.cleanSdh,
            onToggle = callbacks.onCleanSdhChange,
        ),
        SettingsRowSpec.ToggleRow(
            title = stringResource(R.string.playback_subtitles_foreign_audio_only),
            description = stringResource(R.string.playback_subtitles_foreign_audio_only_desc),
            checked = callbacks.foreignAudioOnly,
            onToggle = callbacks.onForeignAudioOnlyChange,
        ),
    )
    // Shares SettingsPane with the audio pane, so picking and focus entry behave the same in both.
    // Only the rows list differs: this pane has four rows instead of two.
    SettingsPane(
        rows = rows,
        pick = pick,
        onPickChange = onPickChange,
        entryFocusRequester = entryFocusRequester,
        modifier = modifier,
    )
}

/**
 * Subtitle Style settings pane: font color and background pill rows plus opacity and
 * vertical offset sliders in a lazy column.
 */
@Composable
fun SubtitleStylePane(
    callbacks: SubtitleStyleCallbacks,
    firstFocusRequester: FocusRequester,
    onNavigateLeft: () -> Unit,
    fills: SeasonRowFills,
    modifier: Modifier = Modifier,
) {
    // Keys are the raw option values that SUBTITLE_FONT_COLOR_OPTIONS and `callbacks.fontColor`
    // use, and the values are the localized labels. An option with no entry here is shown with an
    // empty label through the `?: ""` fallback in the font color item.
    val fontColorValues = mapOf(
        "white" to stringResource(R.string.player_subtitle_style_font_color_white),
        "yellow" to stringResource(R.string.player_subtitle_style_font_color_yellow),
        "cyan" to stringResource(R.string.player_subtitle_style_font_color_cyan),
        "green" to stringResource(R.string.player_subtitle_style_font_color_green),
        "gray" to stringResource(R.string.player_subtitle_style_font_color_gray),
    )

    // Background option values mapped to localized labels, looked up the same way as the font
    // colors; a missing key also falls back to an empty label.
    val backgroundValues = mapOf(
        "none" to stringResource(R.string.player_subtitle_style_background_none),
        "semi_transparent" to stringResource(R.string.player_subtitle_style_background_semi_transparent),
        "solid" to stringResource(R.string.player_subtitle_style_background_solid),
    )

    // Remembered so one requester survives recomposition. The background row receives it as
    // `leftPivotFocus`, and both sliders name it as their `left` focus target, so all three point
    // at the same requester.
    val labelValueRowFocus = remember { FocusRequester() }
    // Map physical left/right keys to layout start/end by the active layout direction:
    // the start edge navigates left out of the pane, the end edge is consumed.
    // LTR: left/right unchanged.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val startEdgeKey = if (isRtl) Key.DirectionRight else Key.DirectionLeft
    val endEdgeKey = if (isRtl) Key.DirectionLeft else Key.DirectionRight
    val onRowEdgeKeyEvent: (KeyEvent) -> Boolean = remember(startEdgeKey, endEdgeKey, onNavigateLeft) {
        { event ->
            val nativeKey = event.nativeKeyEvent
            if (event.type == KeyEventType.KeyDown) {
                val key = Key(nativeKey.keyCode)
                if (key == startEdgeKey) onNavigateLeft()
                key == startEdgeKey || key == endEdgeKey
            } else {
                false
            }
        }
    }
    val onEdgeLeft = Modifier.onPreviewKeyEvent(onRowEdgeKeyEvent)

    // The column fills the bounds given by the caller's modifier and spaces its rows by
    // GlassTokens.RowGap. It holds exactly four items in a fixed order: font color, background,
    // opacity, then vertical offset.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            top = FOCUS_RING_ROOM,
            bottom = CONTENT_INSET_TOP.dp,
        ),
        verticalArrangement = Arrangement.spacedBy(GlassTokens.RowGap),
    ) {
        // Font Color
        item { subtitleFontColorItem(callbacks, fontColorValues, onNavigateLeft, firstFocusRequester, fills) }
        // Background
        item { subtitleBackgroundItem(callbacks, backgroundValues, onNavigateLeft, labelValueRowFocus, fills) }
        // Opacity slider
        item { subtitleOpacityItem(callbacks, fills, labelValueRowFocus) }
        // Vertical offset slider
        item { subtitleOffsetItem(callbacks, fills, labelValueRowFocus) }
    }
}

/**
 * Pill row over SUBTITLE_FONT_COLOR_OPTIONS. It is selected by `callbacks.fontColor`, and each
 * choice goes straight to `onFontColorChange`. It is the only row given the caller's
 * `firstFocusRequester` as its left pivot, and a pivot left calls `onNavigateLeft`. It passes
 * `enabled = true` and `handleBackKeys = true` explicitly.
 */
@Composable
private fun LazyItemScope.subtitleFontColorItem(
    callbacks: SubtitleStyleCallbacks,
    fontColorValues: Map<String, String>,
    onNavigateLeft: () -> Unit,
    firstFocusRequester: FocusRequester,
    record: SeasonRowFills,
) {
    GlassPillRow(
        label = stringResource(R.string.player_subtitle_style_font_color),
        options = SUBTITLE_FONT_COLOR_OPTIONS,
        selected = callbacks.fontColor,
        onSelect = callbacks.onFontColorChange,
        optionLabel = { fontColorValues[it] ?: "" },
        isActive = null,
        onPivotLeft = onNavigateLeft,
        leftPivotFocus = firstFocusRequester,
        enabled = true,
        handleBackKeys = true,
    )
}

/**
 * Same as the font color row except for three things: it uses the background options and
 * callbacks, it pivots to the shared `labelValueRowFocus` instead of the caller's requester, and
 * it leaves `enabled` at GlassPillRow's default.
 */
@Composable
private fun LazyItemScope.subtitleBackgroundItem(
    callbacks: SubtitleStyleCallbacks,
    backgroundValues: Map<String, String>,
    onNavigateLeft: () -> Unit,
    labelValueRowFocus: FocusRequester,
    record: SeasonRowFills,
) {
    GlassPillRow(
        label = stringResource(R.string.player_subtitle_style_background),
        options = SUBTITLE_BACKGROUND_OPTIONS,
        selected = callbacks.background,
        onSelect = callbacks.onBackgroundChange,
        optionLabel = { backgroundValues[it] ?: "" },
        isActive = null,
        onPivotLeft = onNavigateLeft,
        leftPivotFocus = labelValueRowFocus,
        handleBackKeys = true,
    )
}

/**
 * Slider bounded by SUBTITLE_OPACITY_RANGE with a step of 5. It reads `callbacks.subtitleOpacity`
 * and reports each new value through `onSubtitleOpacityChange`. Its `focusProperties` modifier
 * sends leftward focus to the shared `labelValueRowFocus`.
 */
@Composable
private fun LazyItemScope.subtitleOpacityItem(
    callbacks: SubtitleStyleCallbacks,
    record: SeasonRowFills,
    labelValueRowFocus: FocusRequester,
) {
    GlassSliderRow(
        label = stringResource(R.string.player_subtitle_style_opacity),
        value = callbacks.subtitleOpacity,
        onChange = callbacks.onSubtitleOpacityChange,
        range = SUBTITLE_OPACITY_RANGE,
        step = 5,
        modifier = Modifier.focusProperties { left = labelValueRowFocus },
    )
}

/**
 * Works like the opacity slider, but over SUBTITLE_VERTICAL_OFFSET_RANGE with a step of 1 and
 * backed by the vertical offset value and callback. Its leftward focus goes to the same shared
 * requester.
 */
@Composable
private fun LazyItemScope.subtitleOffsetItem(
    callbacks: SubtitleStyleCallbacks,
    record: SeasonRowFills,
    labelValueRowFocus: FocusRequester,
) {
    GlassSliderRow(
        label = stringResource(R.string.player_subtitle_style_offset),
        value = callbacks.subtitleVerticalOffset,
        onChange = callbacks.onSubtitleVerticalOffsetChange,
        range = SUBTITLE_VERTICAL_OFFSET_RANGE,
        step = 1,
        modifier = Modifier.focusProperties { left = labelValueRowFocus },
    )
}
