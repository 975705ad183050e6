package app.selvivia.androidtv.ui

import androidx.compose.runtime.MutableState
import androidx.tv.material3.`IconKt$$ExternalSyntheticLambda1`

import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

/** Stores the chosen settings tab and switches the source setting; [kind] 0 selects "native", otherwise "addon". */
class SettingsSourceLambda(
    val model: SettingsViewModel,
    val settingsTab: MutableState<String>,
    val kind: Int
) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                // The tab is stored before the settings update. A non-String argument throws
                // before either change happens.
                settingsTab.value = p1 as String
                // Only kind 0 writes "native". Every other kind writes "addon".
                val update = `IconKt$$ExternalSyntheticLambda1`("native", 18)
                model.updateSettings(update)
            }
            else -> {
                settingsTab.value = p1 as String
                val update = `IconKt$$ExternalSyntheticLambda1`("addon", 18)
                model.updateSettings(update)
            }
        }
        return Unit
    }
}
