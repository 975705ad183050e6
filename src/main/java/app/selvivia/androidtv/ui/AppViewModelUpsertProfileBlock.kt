/*
 * A coroutine body that, chosen by idx, saves a profile and may push it to the server. Variant 0
 * only upserts locally, variant 1 upserts and then syncs through syncService when a device token
 * exists, and any other idx sends a PATCH through httpClient built from the profile's fields.
 */
package app.selvivia.androidtv.ui

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.ProfileUpdateRequest
import app.selvivia.androidtv.network.toSyncAddon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class AppViewModelUpsertProfileBlock(
    val viewModel: AppViewModel,
    val profile: Profile,
    val idx: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (idx) {
            0 -> {
                val repository = viewModel.repository
                // Looks up the stored copy of this profile by id in the first value the profiles
                // flow emits, giving null when no profile matches.
                val oldAddons = repository.profiles.first().find { it.id == profile.id }?.addons
                if (oldAddons != null) {
                    oldAddons.map { it.url }
                }
                val newAddons = profile.addons
                newAddons.map { it.url }
                repository.upsertProfile(profile)
            }

            1 -> {
                val repository = viewModel.repository
                repository.upsertProfile(profile)
                // first() suspends until deviceToken emits and uses only that value.
                val token = repository.deviceToken.first()
                // Sync runs only with a token that is neither null nor empty, and it passes no
                // result callback.
                if (!token.isNullOrEmpty()) {
                    viewModel.syncService.syncProfile(
                        key = profile.profileKey,
                        deviceToken = token,
                        onResult = null,
                    )
                }
            }

            else -> {
                // Ends the block early when no device token is stored.
                val token2 = viewModel.repository.deviceToken.first() ?: return
                if (profile.profileKey.isEmpty()) {
                    return
                }
                val addons = profile.addons
                // Each addon is converted to its sync form, and only its url is sent.
                val syncAddons = addons.map { it.toSyncAddon() }
                viewModel.httpClient.patchProfile(
                    profile.profileKey,
                    token2,
                    ProfileUpdateRequest(
                        name = profile.name,
                        avatarKey = profile.avatarKey,
                        avatarColor = profile.avatarColor,
                        addons = syncAddons.map { it.url },
                    ),
                )
            }
        }
    }
}
