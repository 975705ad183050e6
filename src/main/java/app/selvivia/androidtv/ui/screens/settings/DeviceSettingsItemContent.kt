/*
 * Draws one fixed element of a settings lazy list per instance: a vertical spacer of 16 or 24 dp,
 * a section header from SettingSectionHeader, or a white screen title in the theme's
 * headlineMedium style. The constructor's classId is the only state. Each invoke call reads it to
 * pick one of 29 numbered branches, or the fallback that draws a profile title followed by a
 * spacer. Every branch runs the same gate: it asks the composer whether to emit content, based on
 * the changed flags, and otherwise calls skipToGroupEnd. invoke works only with the composer and
 * changed value passed to it, since the class holds no composer of its own.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.LocalTypography
import androidx.tv.material3.Text
import androidx.tv.material3.Typography

import app.selvivia.androidtv.R

import kotlin.jvm.functions.Function3

// Shared lazy-list item content for the settings panes; classId selects which item is drawn.
class DeviceSettingsItemContent(val classId: Int) : Function3<LazyItemScopeImpl, GapComposer, Int, Unit> {
    /**
     * Implements Function3 so an instance can be passed where a lazy item's content function with
     * scope, composer and flags is expected. The item scope parameter is never read, so one
     * instance gives the same output wherever it is placed.
     */
    override operator fun invoke(item: LazyItemScopeImpl, composer: GapComposer, changed: Int) {
        // classId is fixed at construction, so one instance takes the same branch on every
        // recomposition. Values 0 to 28 each have their own branch, and any other value, negatives
        // included, falls to else.
        when (classId) {
            0 -> {
                // The second argument is (changed and 0x11) != 0x10. For changed = 0x10 the masked
                // value is 0x10 and the test is false, while for 0x00, 0x01 or 0x11 it is true.
                // The first argument is just the lowest bit, 0 or 1. The same pair is repeated in
                // every branch, so a change to how the flags are read must be made in all of them.
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    // A 24 dp gap opens this group of ids, compared with the 16 dp used by
                    // branches 2, 4, 6, 8, 10, 12 and 16.
                    Spacer(modifier = Modifier.height(24.dp), composer = composer)
                } else {
                    // When the composer declines, skipping to the group end keeps what this item
                    // emitted on the previous pass instead of emitting it again. The else path
                    // mirrors the emitting path so the group is handled either way.
                    composer.skipToGroupEnd()
                }
            }
            1 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    // stringResource reads resources through the current composition, which is why
                    // the composer is passed in, and the header text follows the active
                    // configuration's locale.
                    SettingSectionHeader(
                        text = stringResource(R.string.device_section_playback, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Spacers carry no text or state, so the only thing that decides their output is the
            // height picked by classId.
            2 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    // A 16 dp gap separates the interface section groups. The playback ids 19 to
                    // 27 use 24 dp spacers instead.
                    Spacer(modifier = Modifier.height(16.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            3 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    // A screen title rather than a section header: drawn with Text directly, in
                    // white, with the theme's headlineMedium style. Branch 18 and the else branch
                    // use the same styling.
                    Text(
                        text = stringResource(R.string.settings_interface, composer),
                        color = Color.White,
                        style = (composer.consume(LocalTypography) as Typography).headlineMedium,
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            4 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(16.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // From 5 through 17, odd ids are section headers and even ids are spacers. Each id is
            // a positional label tied to one branch here, so the id a caller passes must match the
            // meaning of its branch.
            5 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.interface_section_episodes, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            6 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(16.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            7 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.interface_section_continue_watching, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            8 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(16.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            9 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.interface_section_upcoming_schedule, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            10 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(16.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            11 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.interface_section_player, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            12 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(16.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            13 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.misc_section_people, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // 24 dp here, unlike the 16 dp spacers on either side in id order, gives a larger gap
            // before the general section header at id 15.
            14 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(24.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            15 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.interface_section_general, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            16 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(16.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            17 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.interface_section_posters, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Ids 18 to 28 cover the playback items. The title comes first, then 24 dp spacers on
            // odd ids alternate with section headers on even ids.
            18 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    // consume reads LocalTypography from the enclosing composition, and the cast
                    // expects that local to hold a Typography. The title then takes its
                    // headlineMedium style.
                    Text(
                        text = stringResource(R.string.playback_title, composer),
                        color = Color.White,
                        style = (composer.consume(LocalTypography) as Typography).headlineMedium,
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            19 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(24.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            20 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.playback_autoplay_section, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            21 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(24.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            22 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.playback_audio_section, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            23 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(24.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            24 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.playback_subtitles_section, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            25 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(24.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            26 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.playback_trailers_section, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            27 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Spacer(modifier = Modifier.height(24.dp), composer = composer)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // This is the highest numbered id. Any id above 28 reaches the else branch rather than
            // failing.
            28 -> {
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    SettingSectionHeader(
                        text = stringResource(R.string.playback_stream_fallback_section, composer),
                        composer = composer,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Unlike every other branch, this one emits two elements inside one gated group, a
                // title and then a 16 dp spacer, so both are drawn or skipped together.
                if (composer.shouldExecute(changed and 1, changed and 0x11 != 0x10)) {
                    Text(
                        text = stringResource(R.string.nav_profile, composer),
                        color = Color.White,
                        style = (composer.consume(LocalTypography) as Typography).headlineMedium,
                        composer = composer,
                    )
                    // The spacer follows the title, so the 16 dp gap sits below the profile title
                    // and above the next item the list places.
                    Spacer(modifier = Modifier.height(16.dp), composer = composer)
                } else {
                    // Skipping here keeps both the title and the spacer from the previous pass.
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
