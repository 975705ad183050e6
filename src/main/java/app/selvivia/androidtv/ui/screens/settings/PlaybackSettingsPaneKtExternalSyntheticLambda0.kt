/*
 * Turns one value from the playback settings pane into a settings change on the SettingsViewModel,
 * with kind choosing the branch. Each branch casts the value to the type its control sends:
 * Boolean, PickerOption, Int or Language. It then wraps the value with a fixed number in an update
 * object and passes that to updateSettings. Kind 4 differs and calls setTodayEpisodeShowsIn with
 * the option id directly. Kinds outside 0 to 19 take the Boolean branch at the end.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.tv.material3.`IconKt$$ExternalSyntheticLambda1`
import androidx.tv.material3.`ListItemKt$$ExternalSyntheticLambda1`

import app.selvivia.androidtv.domain.model.Language
import app.selvivia.androidtv.ui.util.EpisodeUtilsKtExternalSyntheticLambda2

// Value callbacks of the playback settings pane; kind selects which setting is updated.
class PlaybackSettingsPaneKtExternalSyntheticLambda0(val viewModel: SettingsViewModel, val kind: Int) :
    Function1<Any?, Unit> {
    /**
     * The caller must pass the type that matches kind; a wrong type or null fails at the cast, and
     * no update is sent.
     */
    override fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                val booleanValue = o as Boolean
                viewModel.updateSettings(`ListItemKt$$ExternalSyntheticLambda1`(10, booleanValue))
            }
            1 -> {
                // Picker branches forward only option.id; for example, kind 2 with a picked option
                // sends updateSettings with that id and the number 20.
                val option = o as PickerOption
                viewModel.updateSettings(`IconKt$$ExternalSyntheticLambda1`(option.id, 23))
            }
            2 -> {
                val option = o as PickerOption
                viewModel.updateSettings(`IconKt$$ExternalSyntheticLambda1`(option.id, 20))
            }
            3 -> {
                val option = o as PickerOption
                viewModel.updateSettings(`IconKt$$ExternalSyntheticLambda1`(option.id, 16))
            }
            4 -> {
                val option = o as PickerOption
                // Unlike the other picker kinds, this one skips updateSettings and goes through
                // its own view model method.
                viewModel.setTodayEpisodeShowsIn(option.id)
            }
            5 -> {
                val option = o as PickerOption
                viewModel.updateSettings(`IconKt$$ExternalSyntheticLambda1`(option.id, 27))
            }
            6 -> {
                val intValue = o as Int
                // Int kinds 6, 11, 15 and 19 pass the raw number unchanged, each with its own
                // selector.
                viewModel.updateSettings(EpisodeUtilsKtExternalSyntheticLambda2(intValue, 5))
            }
            7 -> {
                val language = o as Language
                // Language kinds 7 to 10 send only language.code, so the wrapper type used by the
                // picker kinds takes a code here.
                viewModel.updateSettings(`IconKt$$ExternalSyntheticLambda1`(language.code, 17))
            }
            8 -> {
                val language = o as Language
                viewModel.updateSettings(`IconKt$$ExternalSyntheticLambda1`(language.code, 26))
            }
            9 -> {
                val language = o as Language
                viewModel.updateSettings(`IconKt$$ExternalSyntheticLambda1`(language.code, 19))
            }
            10 -> {
                val language = o as Language
                viewModel.updateSettings(`IconKt$$ExternalSyntheticLambda1`(language.code, 21))
            }
            11 -> {
                val intValue = o as Int
                viewModel.updateSettings(EpisodeUtilsKtExternalSyntheticLambda2(intValue, 13))
            }
            12 -> {
                val booleanValue = o as Boolean
                viewModel.updateSettings(`ListItemKt$$ExternalSyntheticLambda1`(12, booleanValue))
            }
            13 -> {
                val booleanValue = o as Boolean
                // Boolean kinds split between two wrapper types: 13, 17, 18 and the fallback use
                // this one, while 0, 12, 14 and 16 use the ListItem one.
                viewModel.updateSettings(SettingsViewModelExternalSyntheticLambda6(7, booleanValue))
            }
            14 -> {
                val booleanValue = o as Boolean
                viewModel.updateSettings(`ListItemKt$$ExternalSyntheticLambda1`(19, booleanValue))
            }
            15 -> {
                val intValue = o as Int
                viewModel.updateSettings(EpisodeUtilsKtExternalSyntheticLambda2(intValue, 8))
            }
            16 -> {
                val booleanValue = o as Boolean
                viewModel.updateSettings(`ListItemKt$$ExternalSyntheticLambda1`(11, booleanValue))
            }
            17 -> {
                val booleanValue = o as Boolean
                viewModel.updateSettings(SettingsViewModelExternalSyntheticLambda6(8, booleanValue))
            }
            18 -> {
                val booleanValue = o as Boolean
                viewModel.updateSettings(SettingsViewModelExternalSyntheticLambda6(1, booleanValue))
            }
            19 -> {
                val intValue = o as Int
                viewModel.updateSettings(EpisodeUtilsKtExternalSyntheticLambda2(intValue, 6))
            }
            else -> {
                val booleanValue = o as Boolean
                viewModel.updateSettings(SettingsViewModelExternalSyntheticLambda6(2, booleanValue))
            }
        }
    }
}
