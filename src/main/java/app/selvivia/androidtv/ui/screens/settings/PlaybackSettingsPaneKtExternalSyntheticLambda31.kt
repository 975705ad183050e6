/*
 * Updates a level list held in a MutableState and an index held in a MutableIntState. Kinds 1 to 4
 * call drillIn with a row index and a quick settings level. Kinds 5 and 6 set the index and append
 * a reviews level. Other kinds clear the state and bump the counter.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.ui.screens.details.v2.drillIn
import app.selvivia.androidtv.ui.screens.details.v2.QuickSettingsLevel
import app.selvivia.androidtv.ui.screens.details.v2.ReviewsSettingsLevel

class PlaybackSettingsPaneKtExternalSyntheticLambda31(
    val state: MutableState<Any?>,
    val intState: MutableIntState,
    val kind: Int
) : Function0<Unit> {

    /**
     * Builds the same fields, with the two states given in the other order.
     */
    constructor(intState: MutableIntState, state: MutableState<Any?>, kind: Int) : this(state, intState, kind)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (kind) {
            1 -> drillIn(intState, state, 0, QuickSettingsLevel.EpisodeProvider)
            2 -> drillIn(intState, state, 1, QuickSettingsLevel.Blur)
            3 -> drillIn(intState, state, 2, QuickSettingsLevel.AutoplayAddon)
            4 -> drillIn(intState, state, 3, QuickSettingsLevel.MaxBitrate)
            5 -> {
                intState.intValue = 0
                // state.value must already hold a List here; the level is appended into a new
                // list, and a null value fails the cast.
                state.value = (state.value as List<Any?>) + ReviewsSettingsLevel.Sort
            }
            6 -> {
                intState.intValue = 1
                state.value = (state.value as List<Any?>) + ReviewsSettingsLevel.Spoilers
            }
            // Kinds 0 and 7 and above: clear the state and advance the counter.
            else -> {
                state.value = null
                intState.intValue = intState.intValue + 1
            }
        }
    }
}
