package app.selvivia.androidtv.ui

import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

/**
 * Settings updaters: class id 0 selects the "classic" style,
 * any other id selects "v2".
 */
class SettingsUpdateAction(
    private val model: SettingsViewModel,
    private val classId: Int,
) : () -> Unit {
    override fun invoke() {
        // Only id 0 gives "classic"; every other id, negative ones included, falls to "v2".
        if (classId == 0) {
            model.updateSettings { it.copy(uiStyle = "classic") }
        } else {
            model.updateSettings { it.copy(uiStyle = "v2") }
        }
    }
}
