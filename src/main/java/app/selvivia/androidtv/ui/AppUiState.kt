/*
 * Holds the profile list, optional active profile, device state and backend reachability.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.Profile

data class AppUiState(
    val profiles: List<Profile>,
    val activeProfile: Profile?,
    val deviceState: DeviceState,
    val backendOnline: Boolean,
)
