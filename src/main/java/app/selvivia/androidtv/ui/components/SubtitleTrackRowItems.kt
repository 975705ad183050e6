/*
 * Adds one lazy-list row per subtitle. Each label is built from the track's language, its name and
 * the forced/SDH flags. The row whose id matches the selection is marked selected, and only the
 * row at targetTrackIndex gets the shared right-column focus requester. Clicking a row passes its
 * subtitle to onTrackSelected, focusing it sets isFocusInRightColumn, and navigating left calls
 * returnFocusToLeftRail. Strings are read inside each item, so labels follow the current resources
 * and locale.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Languages
import app.selvivia.androidtv.domain.stremio.Subtitle
import app.selvivia.androidtv.ui.player.assembleSubtitleLabel
import app.selvivia.androidtv.ui.player.buildFlagSuffix
import app.selvivia.androidtv.ui.player.shouldPrefixLanguage
import java.util.Locale

internal fun androidx.compose.foundation.lazy.LazyListScope.SubtitleTrackRowItem(
    subtitles: List<Subtitle>,
    selectedTrack: Subtitle?,
    onTrackSelected: (Subtitle) -> Unit,
    targetTrackIndex: Int,
    rightFocusRequester: FocusRequester,
    rightTracks: List<Subtitle>,
    isFocusInRightColumn: MutableState<Boolean>,
    returnFocusToLeftRail: () -> Unit,
) {
    items(subtitles.size) { index ->
        val subtitle = subtitles[index]

        // Row label from the language, the track name and the forced/SDH flags.
        val forcedKw = stringResource(R.string.subtitle_flag_forced)
        val sdhKw = stringResource(R.string.subtitle_flag_sdh)
        val unknownLanguageText = stringResource(R.string.subtitle_language_unknown)
        // Codes are compared in lowercase, and "und" counts as no language, so "UND" gives null
        // just like a missing code.
        val languageCode = subtitle.lang?.lowercase(Locale.ROOT)?.takeIf { it != "und" }
        // Looks up a localized display name for the mapped BCP 47 tag, or for the code itself. A
        // failed lookup, an empty name or a name equal to the tag falls back to the uppercased
        // code, so a code "xx" that only echoes back shows "XX".
        val languageName = languageCode?.let { code ->
            val displayTag = Languages.bcp47TagForTrackCode(code) ?: code
            runCatching { Locale.forLanguageTag(displayTag).getDisplayName(Locale.getDefault()) }
                .getOrNull()
                ?.takeIf { it.isNotEmpty() && it != displayTag }
                ?: code.uppercase(Locale.ROOT)
        }
        // Blank names count as absent, so "  " and null both give null.
        val trackName = subtitle.name.orEmpty().takeIf { it.isNotBlank() }
        val gloss = shouldPrefixLanguage(trackName, languageName, languageCode)
        // Each keyword list holds the localized word plus fixed English spellings, while the
        // suffixes passed below use only the localized words.
        val forcedKeywords = listOf(forcedKw, "Forced")
        val sdhKeywords = listOf(sdhKw, "SDH", "CC")
        val instructionKeywords = listOf("Closed Caption", "Hearing Impaired")
        val flags = buildFlagSuffix(
            name = trackName,
            isForced = subtitle.isForced,
            isHearingImpaired = subtitle.isHearingImpaired,
            forcedWords = forcedKeywords,
            sdhWords = sdhKeywords,
            ccWords = instructionKeywords,
            forcedSuffix = forcedKw,
            sdhSuffix = sdhKw,
        )
        val label = assembleSubtitleLabel(
            langLabel = languageName, // null when the track has no language
            unknownLabel = unknownLanguageText,
            name = trackName,
            prefixLang = gloss,
            flagSuffix = flags,
        )
        // Selection compares ids rather than object identity, so an equal-id copy of the selected
        // track is still marked.
        val isSel = subtitle.id == selectedTrack?.id

        val addonName = subtitle.addonName
        // Show the addon's subtitle id only when it differs from the language code.
        val addonId = subtitle.addonSubtitleId
            ?.takeIf { it.isNotBlank() && it != subtitle.lang }

        // Only the row at the target index takes the right column's focus requester.
        val fr = if (index == targetTrackIndex) rightFocusRequester else null

        // The click lambda is remembered per callback and subtitle, so it is rebuilt only when one
        // of them changes.
        SubtitleTrackRow(
            label = label,
            isSelected = isSel,
            onClick = remember(onTrackSelected, subtitle) { { onTrackSelected(subtitle) } },
            language = null,
            addon = addonName,
            addonId = addonId,
            focusRequester = fr,
            isFirst = index == 0,
            isLast = index == rightTracks.lastIndex,
            onFocused = remember(isFocusInRightColumn) { { isFocusInRightColumn.value = true } },
            onNavigateLeft = returnFocusToLeftRail,
        )
    }
}
