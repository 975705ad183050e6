package app.selvivia.androidtv

import app.selvivia.androidtv.ui.AppViewModel

/**
 * Imports a profile through [AppViewModel.importProfile] and returns its result.
 */
internal suspend fun importProfileAction(
    appViewModel: AppViewModel,
    pin: String,
) = appViewModel.importProfile(pin)
