/*
 * Renders one row of a lazy settings list for playback and display preferences. The row is picked
 * by classId, and each of the nine cases follows the same steps. It reads a localized title, and
 * in one case a description. It hands the shared focus requester to the row only when focusKey
 * matches that row's key. It keeps a click callback built from onSelect across recompositions.
 * Then it draws the row through SettingRow with the shared value, onClick and onFocused.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import app.selvivia.androidtv.R

/**
 * Every constructor field feeds the single row chosen by classId: value is the text shown as the
 * row's current setting, and onClick, onFocused and focusRequester are passed through unchanged,
 * while onSelect only reaches SettingRow wrapped in the remembered callback.
 */
class PlaybackSettingsPaneKtExternalSyntheticLambda52(
    val value: String,
    val onClick: Function0<Unit>,
    val focusKey: String,
    val focusRequester: FocusRequester,
    val onFocused: Function0<Unit>,
    val onSelect: Function1<Any?, Unit>,
    val classId: Int
) : Function3<LazyItemScopeImpl, GapComposer, Int, Unit> {

    // Each row only gets the focus requester when it is the row named by focusKey.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScopeImpl, composer: GapComposer, changedFlags: Int) {
        // Values 0 through 8 each select a distinct row, and any other value, such as 9 or -1,
        // falls to the else branch and draws the trailer player row, so an out-of-range id never
        // throws here.
        when (classId) {
            0 -> {
                // The composer decides from the low bits of changedFlags whether this group must
                // run; when it may skip, skipToGroupEnd in the else branch keeps the row drawn on
                // the previous pass.
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    // Case 0 is the only case that reads a description string and passes it to
                    // SettingRow; every other case passes null in that position.
                    val title = stringResource(R.string.playback_preferred_autoplay_addon, composer)
                    val description = stringResource(R.string.playback_preferred_autoplay_addon_desc, composer)
                    val requester = if (focusKey == "preferred_autoplay_addon") focusRequester else null
                    val select = onSelect
                    // changed records onSelect in the composer's slot table, and the following
                    // rememberedValue read takes the next slot, so these calls must happen in the
                    // same order on every pass or the stored values would be read from the wrong
                    // slots.
                    val changed = composer.changed(select)
                    var remembered = composer.rememberedValue()
                    // A new callback is built on the first composition, when the slot still holds
                    // Composer.Empty, or when onSelect differs from the one seen last time;
                    // otherwise the stored instance is reused, so SettingRow receives the same
                    // callback object between recompositions.
                    if (changed || remembered === Composer.Empty) {
                        remembered = ProfileSettingsPaneKtExternalSyntheticLambda1(14, select)
                        composer.updateRememberedValue(remembered)
                    }
                    val onRowClick = remembered as Function0<Unit>
                    // Case 0 passes true in the tenth argument and a different pair of trailing
                    // numbers than most cases; those numbers are left exactly as they stand, since
                    // SettingRow reads them.
                    SettingRow(title, value, onClick, null, description, requester, onFocused, onRowClick, false, true, null,
                            false, composer, 805306368, 0, 3336)
                } else {
                    // Skipping leaves the remembered callback and the row untouched until a later
                    // pass reports a change.
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    // Case 1 has no description, and it uses the trailing arguments that cases 2,
                    // 4 through 8 and the else branch also use.
                    val title = stringResource(R.string.settings_today_episode_shows_in, composer)
                    val requester = if (focusKey == "today_episode_shows_in") focusRequester else null
                    val select = onSelect
                    val changed = composer.changed(select)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        // The same callback factory is used by several cases with a different
                        // first number each, here 15, then 6, 22, 17, 16 and 28 below, so each row
                        // wraps onSelect with its own number.
                        remembered = DeviceSettingsPaneKtExternalSyntheticLambda27(15, select)
                        composer.updateRememberedValue(remembered)
                    }
                    val onRowClick = remembered as Function0<Unit>
                    SettingRow(title, value, onClick, null, null, requester, onFocused, onRowClick, false, false, null,
                            false, composer, 0, 0, 3864)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            2 -> {
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val title = stringResource(R.string.settings_upcoming_schedule_episodes, composer)
                    // As in every case, requester stays null unless focusKey names this row, so at
                    // most one row in the list takes the focus requester.
                    val requester = if (focusKey == "upcoming_schedule_episodes") focusRequester else null
                    val select = onSelect
                    val changed = composer.changed(select)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        remembered = DeviceSettingsPaneKtExternalSyntheticLambda27(6, select)
                        composer.updateRememberedValue(remembered)
                    }
                    val onRowClick = remembered as Function0<Unit>
                    SettingRow(title, value, onClick, null, null, requester, onFocused, onRowClick, false, false, null,
                            false, composer, 0, 0, 3864)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    // Case 3 passes true in the tenth argument like case 0, but it has no
                    // description and its last number differs from case 0's.
                    val title = stringResource(R.string.misc_filmography_sort, composer)
                    val requester = if (focusKey == "filmography_sort") focusRequester else null
                    val select = onSelect
                    val changed = composer.changed(select)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        remembered = DeviceSettingsPaneKtExternalSyntheticLambda27(22, select)
                        composer.updateRememberedValue(remembered)
                    }
                    val onRowClick = remembered as Function0<Unit>
                    // The trailing numbers for case 3 are its own, distinct from both case 0 and
                    // the common set used by the remaining cases.
                    SettingRow(title, value, onClick, null, null, requester, onFocused, onRowClick, false, true, null,
                            false, composer, 805306368, 0, 3352)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    // Cases 4 and 5 differ only in title, focus key and the number given to the
                    // callback factory.
                    val title = stringResource(R.string.settings_poster_size, composer)
                    val requester = if (focusKey == "poster_size") focusRequester else null
                    val select = onSelect
                    val changed = composer.changed(select)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        remembered = DeviceSettingsPaneKtExternalSyntheticLambda27(17, select)
                        composer.updateRememberedValue(remembered)
                    }
                    val onRowClick = remembered as Function0<Unit>
                    SettingRow(title, value, onClick, null, null, requester, onFocused, onRowClick, false, false, null,
                            false, composer, 0, 0, 3864)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            5 -> {
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val title = stringResource(R.string.settings_landscape_size, composer)
                    val requester = if (focusKey == "landscape_size") focusRequester else null
                    val select = onSelect
                    val changed = composer.changed(select)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        remembered = DeviceSettingsPaneKtExternalSyntheticLambda27(16, select)
                        composer.updateRememberedValue(remembered)
                    }
                    val onRowClick = remembered as Function0<Unit>
                    SettingRow(title, value, onClick, null, null, requester, onFocused, onRowClick, false, false, null,
                            false, composer, 0, 0, 3864)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            6 -> {
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    // Cases 6 and 8 show the same title string; they are told apart only by focus
                    // key, audio here and subtitle in case 8, and by the number passed to the
                    // callback factory, 11 here and 4 there.
                    val title = stringResource(R.string.playback_secondary_language, composer)
                    val requester = if (focusKey == "secondary_audio_language") focusRequester else null
                    val select = onSelect
                    val changed = composer.changed(select)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        // This case and cases 0, 8 and the else branch build their callback from
                        // the other factory, with the numbers 11, 14, 4 and 10.
                        remembered = ProfileSettingsPaneKtExternalSyntheticLambda1(11, select)
                        composer.updateRememberedValue(remembered)
                    }
                    val onRowClick = remembered as Function0<Unit>
                    SettingRow(title, value, onClick, null, null, requester, onFocused, onRowClick, false, false, null,
                            false, composer, 0, 0, 3864)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            7 -> {
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    // Case 7 reuses the general preferred-language title, while its focus key ties
                    // it to the subtitle language row.
                    val title = stringResource(R.string.playback_preferred_language, composer)
                    val requester = if (focusKey == "preferred_subtitle_language") focusRequester else null
                    val select = onSelect
                    val changed = composer.changed(select)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        remembered = DeviceSettingsPaneKtExternalSyntheticLambda27(28, select)
                        composer.updateRememberedValue(remembered)
                    }
                    val onRowClick = remembered as Function0<Unit>
                    SettingRow(title, value, onClick, null, null, requester, onFocused, onRowClick, false, false, null,
                            false, composer, 0, 0, 3864)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            8 -> {
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val title = stringResource(R.string.playback_secondary_language, composer)
                    // Because the title matches case 6, only the focus key keeps focus restoration
                    // from landing on the audio row when the subtitle row is meant.
                    val requester = if (focusKey == "secondary_subtitle_language") focusRequester else null
                    val select = onSelect
                    val changed = composer.changed(select)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        remembered = ProfileSettingsPaneKtExternalSyntheticLambda1(4, select)
                        composer.updateRememberedValue(remembered)
                    }
                    val onRowClick = remembered as Function0<Unit>
                    SettingRow(title, value, onClick, null, null, requester, onFocused, onRowClick, false, false, null,
                            false, composer, 0, 0, 3864)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // The fallback draws the trailer player row with the same layout as cases 1, 2 and
                // 4 through 8.
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val title = stringResource(R.string.playback_trailer_player, composer)
                    val requester = if (focusKey == "trailer_player") focusRequester else null
                    val select = onSelect
                    val changed = composer.changed(select)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        // The callback for this row is built from onSelect with the number 10 and
                        // kept until onSelect changes.
                        remembered = ProfileSettingsPaneKtExternalSyntheticLambda1(10, select)
                        composer.updateRememberedValue(remembered)
                    }
                    val onRowClick = remembered as Function0<Unit>
                    SettingRow(title, value, onClick, null, null, requester, onFocused, onRowClick, false, false, null,
                            false, composer, 0, 0, 3864)
                } else {
                    // Skipping here, as in every branch, keeps the trailer player row from the
                    // last composition.
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
