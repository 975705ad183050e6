/*
 * Keeps profiles as one JSON string, plus the device token and scalar playback settings, in a
 * Preferences DataStore, and exposes each value as a Flow that drops repeats. Reads decode
 * profiles from the profiles_json key, and any decode failure gives an empty list. Profile writes
 * go through editProfiles inside dataStore.edit, which decodes, transforms and re-encodes the list
 * in one edit, so the read and the write cannot interleave with another edit. The settings dirty
 * mark is set and cleared in the same edits that read or change profile settings, so a sync sees
 * the settings and the mark together. The active profile falls back to the first stored profile
 * when the stored id is missing or matches none.
 */
package app.selvivia.androidtv.data

import android.content.Context
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStore
import app.selvivia.androidtv.utils.generateShortId
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * A corrupted file is replaced by empty preferences, so every value then reads as absent and
 * profiles decode to an empty list.
 */
private val Context.userSettingsDataStore by preferencesDataStore(
 name = "user_settings",
 corruptionHandler = ReplaceFileCorruptionHandler {
emptyPreferences()
 }
)

// DataStore-backed repository for profiles, device token, and playback settings.
class UserSettingsRepositoryImpl(private val context: Context) {
    // The preferencesDataStore delegate keeps a single instance per process, so each access
    // through this getter reaches the same store.
    private val dataStore get() = context.userSettingsDataStore
    // ignoreUnknownKeys lets stored profile JSON that holds fields Profile does not declare still
    // decode, instead of falling back to an empty list.
    private val json = Json { ignoreUnknownKeys = true }

    // Profiles list
    val profiles: Flow<List<Profile>> =
        dataStore.data.map { prefs ->
            decodeProfiles(prefs)
        }.distinctUntilChanged()

    // The raw stored id, which may name no stored profile; activeProfile resolves that case.
    val activeProfileId: Flow<String?> = dataStore.data.map { it[Keys.activeProfileId] }.distinctUntilChanged()

    // Uses the first profile when the id is null or unmatched, and is null only when no profiles
    // are stored; for example, stored id "b" with profiles [a, c] gives a.
    val activeProfile: Flow<Profile?> = profiles
        .combine(activeProfileId) { list, id -> list.find { it.id == id } ?: list.firstOrNull() }
        .distinctUntilChanged()

    val ageFilter = activeProfile.map { it?.settings?.ageFilter }.distinctUntilChanged()

    // Empty rather than null when there is no profile, so callers can filter without a null check.
    val hiddenIds = activeProfile.map { it?.settings?.hiddenIds.orEmpty() }.distinctUntilChanged()

    // Null until a token is stored and again after clearDeviceToken.
    val deviceToken: Flow<String?> = dataStore.data.map { it[Keys.deviceToken] }.distinctUntilChanged()

    // True while local profile settings have changes not yet confirmed as pushed; null means the
    // mark was never written.
    val settingsDirty: Flow<Boolean?> = dataStore.data.map { it[Keys.settingsDirty] }.distinctUntilChanged()

    // These playback flows give null when the value was never set, so defaults are left to the
    // callers.
    val showWhosWatching: Flow<Boolean?> = dataStore.data.map { it[Keys.showWhosWatching] }.distinctUntilChanged()
    val matchFrameRate: Flow<Boolean?> = dataStore.data.map { it[Keys.matchFrameRate] }.distinctUntilChanged()
    val tunneledPlayback: Flow<Boolean?> = dataStore.data.map { it[Keys.tunneledPlayback] }.distinctUntilChanged()
    val maxBitrateMbps: Flow<Int?> = dataStore.data.map { it[Keys.maxBitrateMbps] }.distinctUntilChanged()
    val streamTimeoutSeconds: Flow<Int?> = dataStore.data.map { it[Keys.streamTimeoutSeconds] }.distinctUntilChanged()
    val filterDvWithoutFallback: Flow<Boolean?> = dataStore.data.map { it[Keys.filterDvWithoutFallback] }.distinctUntilChanged()
    val mapDv7ToHevc: Flow<Boolean?> = dataStore.data.map { it[Keys.mapDv7ToHevc] }.distinctUntilChanged()
    val stripHdr10Plus: Flow<Boolean?> = dataStore.data.map { it[Keys.stripHdr10Plus] }.distinctUntilChanged()
    val audioOutputMode: Flow<String?> = dataStore.data.map { it[Keys.audioOutputMode] }.distinctUntilChanged()

    // A missing key and malformed JSON both give an empty list, so a corrupt value reads the same
    // as having no profiles.
    private fun decodeProfiles(prefs: Preferences): List<Profile> {
        val raw = prefs[Keys.profilesJson] ?: return emptyList()
        return runCatching { json.decodeFromString(ListSerializer(Profile.serializer()), raw) }
            .getOrElse { emptyList() }
    }

    private fun encodeProfiles(list: List<Profile>): String = json.encodeToString(ListSerializer(Profile.serializer()), list)

    // Both passes work on the one snapshot taken here, and each fixed profile is written by its
    // own upsertProfile edit, matched by id.
    suspend fun ensureDefaults() {
        val currentProfiles = profiles.first()

        // Migrate profiles without profileKey
        if (currentProfiles.any { it.profileKey.isEmpty() }) {
            currentProfiles.forEach { profile ->
                if (profile.profileKey.isEmpty()) {
                    // Only profiles whose key is empty get a new key; others stay as they are.
                    upsertProfile(profile.copy(profileKey = generateShortId()))
                }
            }
        }
        
        // Migrate to 6 characters if the key length is more than 6
        if (currentProfiles.any { it.profileKey.length > 6 }) {
            currentProfiles.forEach { profile ->
                if (profile.profileKey.length > 6) {
                    // Keeps the first six characters; for example, "abcdefgh" becomes "abcdef".
                    upsertProfile(profile.copy(profileKey = profile.profileKey.take(6)))
                }
            }
        }
    }

    /** Ids of stored profiles whose settings lack a preferredSubtitleLanguage entry. */
    suspend fun findProfilesMissingPreferredSubtitleKey(): List<String> {
        // Reads the raw JSON instead of decoded Profile objects, since a decoded object cannot
        // show whether a key was present in the stored text.
        val raw = dataStore.data.first()[Keys.profilesJson] ?: return emptyList()
        // An empty string is treated like no stored profiles, so parsing is not tried.
        if (raw.isEmpty()) return emptyList()
        return try {
            // Parses with SubtitleRemediationMigration.json, not this class's json; jsonArray
            // throws when the root is not an array, and the catch below handles that.
            val element = SubtitleRemediationMigration.json
                .parseToJsonElement(raw)
                .jsonArray
            val ids = mutableListOf<String>()
            for (entry in element) {
                val obj = entry.jsonObject
                val settingsObj = obj["settings"]?.jsonObject
                // A profile without a settings object counts as missing the entry too, because
                // containsKey on null gives null, which is not true; for example, both {"id":"p1"}
                // and {"id":"p1","settings":{}} yield "p1".
                val id = if (settingsObj?.containsKey("preferredSubtitleLanguage") != true) {
                    // An absent or JSON-null id is skipped; an id that is not a primitive throws
                    // and empties the whole result.
                    obj["id"]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content
                } else {
                    null
                }
                if (id != null) {
                    ids += id
                }
            }
            ids
        } catch (e: Throwable) {
            AppLog.e("SubtitleRemediation", "Failed to parse profiles JSON: ${e.message}", null)
            emptyList()
        }
    }

    suspend fun setSettingsDirty(value: Boolean) {
        dataStore.edit { prefs ->
            prefs[Keys.settingsDirty] = value
        }
    }

    /** Clears the dirty mark unless the settings of [profileId] are no longer [pushed], read in the same edit. */
    suspend fun clearSettingsDirtyIfUnchanged(profileId: String, pushed: ProfileSettings) {
        // The check and the write share one edit, so settings changed after the push keep the
        // mark; for example, pushed S, user edits to S' before this runs, S' != S, and the mark
        // stays true. A deleted profile gives null, which also leaves the mark set.
        dataStore.edit { prefs ->
            if (decodeProfiles(prefs).firstOrNull { it.id == profileId }?.settings == pushed) prefs[Keys.settingsDirty] = false
        }
    }

    // Stores mode.id as a string, which audioOutputMode later emits raw.
    suspend fun setAudioOutputMode(mode: app.selvivia.androidtv.domain.model.AudioOutputMode) { dataStore.edit { it[Keys.audioOutputMode] = mode.id } }

    suspend fun setDeviceToken(token: String) {
        dataStore.edit { prefs ->
            prefs[Keys.deviceToken] = token
        }
    }

    suspend fun setActiveProfileId(profileId: String) {
        dataStore.edit { prefs ->
            prefs[Keys.activeProfileId] = profileId
        }
    }

    suspend fun setShowWhosWatching(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[Keys.showWhosWatching] = enabled
        }
    }

    suspend fun setMatchFrameRate(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[Keys.matchFrameRate] = enabled
        }
    }

    suspend fun setTunneledPlayback(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[Keys.tunneledPlayback] = enabled
        }
    }

    // Stored as given, with no range check here.
    suspend fun setMaxBitrateMbps(mbps: Int) {
        dataStore.edit { prefs ->
            prefs[Keys.maxBitrateMbps] = mbps
        }
    }

    suspend fun setStreamTimeoutSeconds(seconds: Int) {
        dataStore.edit { prefs ->
            prefs[Keys.streamTimeoutSeconds] = seconds
        }
    }

    suspend fun setFilterDvWithoutFallback(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[Keys.filterDvWithoutFallback] = enabled
        }
    }

    suspend fun setMapDv7ToHevc(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[Keys.mapDv7ToHevc] = enabled
        }
    }

    suspend fun setStripHdr10Plus(enabled: Boolean) {
        dataStore.edit { prefs ->
            prefs[Keys.stripHdr10Plus] = enabled
        }
    }
    // ---------------------------------------------
    // Mutations
    // ---------------------------------------------
    /** [markDirty] sets the dirty mark in the same edit, so a sync never sees the new values without it. */
    suspend fun updateProfileSettings(profileId: String, markDirty: Boolean = false, transform: (ProfileSettings) -> ProfileSettings): Profile? {
        // Filled inside the edit and stays null when no profile has the id; the list is then
        // re-encoded unchanged, and the dirty mark is still set if markDirty is true.
        var updatedProfile: Profile? = null
        dataStore.edit { prefs ->
            prefs.editProfiles { list ->
                list.map { p ->
                    if (p.id == profileId) {
                        p.copy(settings = transform(p.settings)).also { updatedProfile = it }
                    } else {
                        p
                    }
                }
            }
            // Written in the same edit as the new settings, so no reader can see the new settings
            // without the mark.
            if (markDirty) prefs[Keys.settingsDirty] = true
        }
        return updatedProfile
    }

    // Replaces the first profile with a matching id in its position, otherwise appends at the end.
    suspend fun upsertProfile(profile: Profile) {
        dataStore.edit { prefs ->
            prefs.editProfiles { list ->
                val idx = list.indexOfFirst { it.id == profile.id }
                if (idx >= 0) {
                    list.mapIndexed { i, p -> if (i == idx) profile else p }
                } else {
                    list + profile
                }
            }
        }
    }

    /** Replaces the stored profile [profileId] by [merge] of it and the dirty mark, read in the same edit. */
    suspend fun mergeProfile(profileId: String, merge: (local: Profile, settingsDirty: Boolean) -> Profile) {
        // The dirty mark is read from the same snapshot the merge changes, and a missing mark
        // counts as false; an unmatched id leaves the list as it was.
        dataStore.edit { prefs ->
            val dirty = prefs[Keys.settingsDirty] == true
            prefs.editProfiles { list -> list.map { if (it.id == profileId) merge(it, dirty) else it } }
        }
    }

    /** Adds [profile] unless a profile with its id is already stored. */
    suspend fun addProfile(profile: Profile) {
        // A duplicate id keeps the stored entry and ignores the new one.
        dataStore.edit { prefs ->
            prefs.editProfiles { list -> if (list.any { it.id == profile.id }) list else list + profile }
        }
    }

    /** Removes the profile; when it was the active one, the first remaining profile becomes active. */
    suspend fun deleteProfile(profileId: String) {
        // firstRemaining is set inside the editProfiles block, which runs before the active-id
        // check below in the same edit.
        dataStore.edit { prefs ->
            var firstRemaining: Profile? = null
            prefs.editProfiles { list -> list.filterNot { it.id == profileId }.also { firstRemaining = it.firstOrNull() } }
            if (prefs[Keys.activeProfileId] == profileId) {
                // When no profiles remain, the active id is removed, so activeProfileId emits null
                // and activeProfile emits null.
                firstRemaining?.let { prefs[Keys.activeProfileId] = it.id } ?: prefs.remove(Keys.activeProfileId)
            }
        }
    }

    /** Drops what is stored for a profile that no longer exists on the server. */
    suspend fun clearProfileData(profileId: String) = deleteProfile(profileId)

    // Only clears the PIN flag; every other field is kept.
    suspend fun clearProfilePin(profileId: String) {
        dataStore.edit { prefs ->
            prefs.editProfiles { list -> list.map { if (it.id == profileId) it.copy(hasPinSet = false) else it } }
        }
    }

    /** Sets the PIN flag of the active profile. */
    suspend fun updateActiveProfile(hasPinSet: Boolean) {
        // The target follows the same fallback as activeProfile: the stored id if it matches,
        // otherwise the first profile; with no profiles nothing changes.
        dataStore.edit { prefs ->
            val activeId = prefs[Keys.activeProfileId]
            prefs.editProfiles { list ->
                val targetId = list.find { it.id == activeId }?.id ?: list.firstOrNull()?.id
                list.map { if (it.id == targetId) it.copy(hasPinSet = hasPinSet) else it }
            }
        }
    }

    suspend fun clearDeviceToken() {
        dataStore.edit { prefs -> prefs.remove(Keys.deviceToken) }
    }

    suspend fun setLastMetaCacheCheckTime(time: Long) {
        dataStore.edit { prefs -> prefs[Keys.lastMetaCacheCheckTime] = time }
    }

    // ---------------------------------------------
    // Internal helpers
    // ---------------------------------------------
    private fun MutablePreferences.setProfiles(list: List<Profile>) {
        // Overwrites the whole stored profile list with the encoded list.
        this[Keys.profilesJson] = encodeProfiles(list)
    }

    // When the stored JSON fails to decode, the block gets an empty list and its result replaces
    // the stored value; for example, corrupt text followed by upsertProfile(p) stores [p].
    private fun MutablePreferences.editProfiles(block: (List<Profile>) -> List<Profile>) {
        val current = this[Keys.profilesJson]?.let {
            runCatching { json.decodeFromString(ListSerializer(Profile.serializer()), it) }.getOrElse { emptyList() }
        } ?: emptyList()
        setProfiles(block(current))
    }

    // These strings are the keys on disk; renaming one leaves its stored value unread.
    object Keys {
        val profilesJson = stringPreferencesKey("profiles_json")
        val activeProfileId = stringPreferencesKey("active_profile_id")
        val deviceToken = stringPreferencesKey("device_token")
        val settingsDirty = booleanPreferencesKey("settings_dirty")
        val showWhosWatching = booleanPreferencesKey("show_whos_watching")
        val matchFrameRate = booleanPreferencesKey("match_frame_rate")
        val tunneledPlayback = booleanPreferencesKey("tunneled_playback")
        val maxBitrateMbps = intPreferencesKey("max_bitrate_mbps")
        val streamTimeoutSeconds = intPreferencesKey("stream_timeout_seconds")
        val filterDvWithoutFallback = booleanPreferencesKey("filter_dv_without_fallback")
        val mapDv7ToHevc = booleanPreferencesKey("map_dv7_to_hevc")
        val stripHdr10Plus = booleanPreferencesKey("strip_hdr10_plus")
        val dolbyDigitalConversion = booleanPreferencesKey("dolby_digital_conversion")
        val audioOutputMode = stringPreferencesKey("audio_output_mode")
        val lastMetaCacheCheckTime = longPreferencesKey("last_meta_cache_check_time")
    }
    // Null until setLastMetaCacheCheckTime has run.
    val lastMetaCacheCheckTime: Flow<Long?> = dataStore.data.map { it[Keys.lastMetaCacheCheckTime] }.distinctUntilChanged()

}
