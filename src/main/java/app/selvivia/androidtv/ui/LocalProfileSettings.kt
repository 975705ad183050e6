package app.selvivia.androidtv.ui

import androidx.compose.runtime.staticCompositionLocalOf
import app.selvivia.androidtv.domain.model.ProfileSettings

/**
 * The active profile's preferences, provided by SelviViaApp. Outside a provider the defaults
 * apply. A static local: a newly provided value recomposes the whole subtree.
 */
val LocalProfileSettings = staticCompositionLocalOf { ProfileSettings() }
