package app.selvivia.androidtv.data

import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.ProfileUpdateRequest
import app.selvivia.androidtv.network.toSyncProfileSettings
import app.selvivia.androidtv.utils.AppLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Repairs profiles reported by
 * [UserSettingsRepositoryImpl.findProfilesMissingPreferredSubtitleKey]:
 * for each one that is known locally and has a profile key, pushes its
 * settings with the preferred subtitle language set to "en" to the backend
 * and, on success, applies the same change locally. Logs how many profiles
 * were restored and how many failed.
 */
object SubtitleRemediationMigration {
    val json = Json { ignoreUnknownKeys = true }

    suspend fun run(
        settingsRepository: UserSettingsRepositoryImpl,
        client: BackendHttpClient,
        accountId: String,
    ) {
        val victims = settingsRepository.findProfilesMissingPreferredSubtitleKey()
        if (victims.isEmpty()) return
        // Profiles are read once, so every victim is matched against this one snapshot.
        val currentProfiles = settingsRepository.profiles.first()
        var restored = 0
        // Counts skipped profiles as well as failed requests; the log reports both as "failed".
        var skippedOrFailed = 0
        victims.forEach { profileId ->
            val profile = currentProfiles.firstOrNull { it.id == profileId }
            // Unknown profiles and profiles without a key send no request.
            if (profile == null || profile.profileKey.isEmpty()) {
                skippedOrFailed++
                return@forEach
            }
            val repairedSettings = profile.settings.copy(preferredSubtitleLanguage = "en")
            // The backend is updated first; local settings change only after Success, so a failed
            // push leaves the local profile as it was.
            val response = withContext(Dispatchers.IO) {
                client.patchProfile(
                    syncId = profile.profileKey,
                    token = accountId,
                    request = ProfileUpdateRequest(settings = repairedSettings.toSyncProfileSettings()),
                )
            }
            if (response is ApiResult.Success<*>) {
                // Sets only the subtitle field on the current stored settings, not on the snapshot
                // copy that was sent.
                settingsRepository.updateProfileSettings(profileId) {
                    it.copy(preferredSubtitleLanguage = "en")
                }
                restored++
            } else {
                skippedOrFailed++
            }
        }
        AppLog.w(
            "SubtitleRemediation",
            "victims=${victims.size} restored=$restored failed=$skippedOrFailed",
            null,
        )
    }
}
