package app.selvivia.androidtv.data

import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import app.selvivia.androidtv.network.ReactionRequest
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.SyncReaction
import app.selvivia.androidtv.network.SyncReactionKey
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Profile-scoped store of user reactions, keyed by `(profileKey, entityType, entityId)`.
 *  - set() applies the new value optimistically and rolls back on failure.
 *  - peek() lets surfaces hydrate their reaction pills from cached state without a network
 *    round-trip.
 *
 * Profile-scoped: on profile switch the previous bucket lingers, but reads are tagged with the
 * current profileKey, so isolation falls out of the Map structure.
 */
class ReactionsRepository(
    private val backendClient: BackendHttpClient,
    private val tokenState: StateFlow<String?>,
    private val profileKeyState: StateFlow<String?>
) {
    private val baseUrl = "https://api.backend.example"
    private val now = System::currentTimeMillis

    private val _reactions = MutableStateFlow<Map<String, Map<Pair<String, String>, Int>>>(emptyMap())
    val reactions: StateFlow<Map<String, Map<Pair<String, String>, Int>>> = _reactions.asStateFlow()

    /**
     * Number of `set()` calls currently in flight per `(profileKey, entityType, entityId)`.
     * Used by `mergeFromSync` to ignore server data for entries the user touched locally.
     */
    private val inFlight: MutableMap<Triple<String, String, String>, Int> = HashMap()

    /**
     * Timestamp of the most-recent local write per `(profileKey, entityType, entityId)` triple.
     * mergeFromSync ignores incoming server entries for triples written locally within
     * [LOCAL_WRITE_GRACE_MS], so a sync that started before the write cannot clobber it.
     */
    private val lastLocalWriteAt: MutableMap<Triple<String, String, String>, Long> = HashMap()

    /** IDs of recommendations the active profile reacted to with 0. */
    fun badRecommendationIds(): Set<String> {
        val profileKey = profileKeyState.value ?: return emptySet()
        return _reactions.value[profileKey]
            ?.filterKeys { it.first == "recommendation" }
            ?.filterValues { it == 0 }
            ?.keys
            ?.mapTo(hashSetOf()) { it.second }
            .orEmpty()
    }

    /**
     * Merges sync rows into the profile's bucket. Entries touched by a local write that is in
     * flight or within the grace window keep their local value.
     */
    fun mergeFromSync(
        profileKey: String,
        rows: List<SyncReaction>,
        syncedKeys: List<SyncReactionKey> = emptyList(),
        replaceAll: Boolean = false
    ) {
        // Take this snapshot under the same lock that set() uses, so the counters and stamps are
        // read together. The lock is held through the update below, so set() cannot mark an entry
        // between the snapshot and the merge.
        synchronized(this) {
        val pending = synchronized(this) {
            // With now() = 20_000, threshold is 15_000. A stamp at 14_000 is dropped and one at
            // 16_000 still shields its entry.
            val threshold = now() - LOCAL_WRITE_GRACE_MS
            lastLocalWriteAt.entries
                .filter { it.value < threshold }
                .forEach { (key, _) ->
                    if (inFlight[key] == null) {
                        lastLocalWriteAt.remove(key)
                    }
                }
            buildSet {
                inFlight.keys
                    .filter { it.first == profileKey }
                    .forEach { add(it.second to it.third) }
                lastLocalWriteAt.keys
                    .filter { it.first == profileKey }
                    .forEach { add(it.second to it.third) }
            }
        }
        // update may rerun this lambda on contention. It only reads the captured pending set, so
        // rerunning gives the same result.
        _reactions.update { current ->
            val existing = current[profileKey].orEmpty()
            val merged = HashMap<Pair<String, String>, Int>()
            // Full snapshot: the server rows become the whole bucket. A pending tuple keeps its
            // local value, or stays absent if it was absent locally, so a local delete survives a
            // snapshot that still lists it.
            if (replaceAll) {
                rows.forEach { row ->
                    merged[row.entityType to row.entityId] = row.reaction
                }

                // Keep IDs touched by a local write in flight or within the grace window
                // — the server snapshot we're merging may predate the write.
                pending.forEach { tuple ->
                    val previous = existing[tuple]
                    if (previous != null) merged[tuple] = previous else merged.remove(tuple)
                }
            } else {
                // Incremental: start from the local bucket and remove syncedKeys before applying
                // rows. A key present in both therefore ends up with the row's value.
                merged.putAll(existing)
                syncedKeys.forEach { key ->
                    val tuple = key.entityType to key.entityId
                    if (tuple !in pending) merged.remove(tuple)
                }

                rows.forEach { row ->
                    val tuple = row.entityType to row.entityId
                    if (tuple !in pending) merged[tuple] = row.reaction
                }
            }

            // Only this profile's bucket is replaced. Other profiles' buckets are carried over as
            // they are.
            current + (profileKey to merged)
        }
        }
    }

    /**
     * Cache read for immediate pill rendering before a fresh fetch.
     */
    fun peek(entityType: String, entityId: String): Int? {
        val profileKey = profileKeyState.value ?: return null
        return _reactions.value[profileKey]?.get(entityType to entityId)
    }

    /**
     * IDs of movies and series the active profile reacted to with [reaction]. Returns null when
     * there's no active profile or it has no reactions yet.
     */
    fun titleReactionIds(reaction: Int): HashSet<String>? {
        val profileKey = profileKeyState.value ?: return null
        val map = _reactions.value[profileKey] ?: return null
        // Null only when the profile has no bucket. mergeFromSync always writes one, so after any
        // sync this returns a set, which may be empty.
        return map.filterKeys { (type, _) -> type == "movie" || type == "series" }
            .filterValues { it == reaction }
            .keys
            .mapTo(hashSetOf()) { it.second }
    }

    /**
     * Apply a reaction optimistically; a null reaction removes it.
     *  - On success: returns true and keeps the optimistic value.
     *  - On failure: rolls back to the captured `previous` (unless a newer value landed) and
     *    returns false so the caller can toast.
     */
    suspend fun set(
        entityType: String,
        entityId: String,
        reaction: Int?
    ): Boolean {
        val token = tokenState.value
        val profileKey = profileKeyState.value
        // Leave the state untouched and report failure, so the caller sees no optimistic change.
        if (token.isNullOrEmpty() || profileKey.isNullOrBlank()) {
            AppLog.w(TAG, "set: missing token/profileKey for $entityType/$entityId", null)
            return false
        }
        val tuple = entityType to entityId
        val inFlightKey = Triple(profileKey, entityType, entityId)
        // Capture the value before the optimistic write, because rollback restores this exact
        // value.
        val previous = _reactions.value[profileKey]?.get(tuple)

        // Mark this tuple in-flight so a fly-by mergeFromSync can skip it, and stamp the
        // write time so mergeFromSync ignores any incoming entry that started before this
        // write but landed during its grace window.
        synchronized(this) {
            // A counter rather than a flag: with two overlapping set() calls on one triple, the
            // first to finish must not lift the shield for the second.
            inFlight[inFlightKey] = (inFlight[inFlightKey] ?: 0) + 1
            lastLocalWriteAt[inFlightKey] = now()
        }

        // Apply the optimistic value before the network call.
        _reactions.update { current ->
            val existing = current[profileKey].orEmpty()
            val updated = if (reaction == null) {
                // Removing the key makes peek() return null, the same as never having reacted.
                existing - tuple
            } else {
                existing + (tuple to reaction)
            }
            current + (profileKey to updated)
        }

        val res = if (reaction == null) {
            backendClient.safeApiCallNoBody {
                deleteReactionRequest(
                    token = token,
                    baseUrl = baseUrl,
                    profileKey = profileKey,
                    entityType = entityType,
                    entityId = entityId
                )
            }
        } else {
            backendClient.safeApiCallNoBody {
                saveReactionRequest(
                    token = token,
                    baseUrl = baseUrl,
                    profileKey = profileKey,
                    entityType = entityType,
                    entityId = entityId,
                    reaction = reaction
                )
            }
        }
        // Decrement whether the call succeeded or failed, so a failed write does not shield its
        // entry forever.
        synchronized(this) {
            // A missing entry counts as 1 here, so the result is 0 and the key is removed instead
            // of going negative.
            val remaining = (inFlight[inFlightKey] ?: 1) - 1
            if (remaining <= 0) inFlight.remove(inFlightKey) else inFlight[inFlightKey] = remaining
        }
        return when (res) {
            is ApiResult.Success -> true
            else -> {
                val reason = when (res) {
                    is ApiResult.HttpError -> "HTTP ${res.code} ${res.body.take(200)}"
                    is ApiResult.NetworkError -> "network error ${res.message}"
                    else -> throw NoWhenBranchMatchedException()
                }
                AppLog.w(TAG, "set $entityType/$entityId -> $reaction failed ($reason), rolling back to $previous", null)
                _reactions.update { current ->
                    val existing = current[profileKey].orEmpty()
                    // Only roll back if no concurrent set() has landed since this attempt
                    // started — otherwise we'd clobber the user's newer choice.
                    if (existing[tuple] != reaction) {
                        current
                    } else {
                        val rolledBack = if (previous == null) {
                            existing - tuple
                        } else {
                            existing + (tuple to previous)
                        }
                        current + (profileKey to rolledBack)
                    }
                }
                false
            }
        }
    }

    private companion object {
        /**
         * Tag used for AppLog warnings from set().
         */
        const val TAG = "ReactionsRepo"

        // How long a local write shields its entry from incoming sync data.
        const val LOCAL_WRITE_GRACE_MS = 5_000L
    }

    // PUT {base}/reactions/{profileKey} with the reaction as ReactionRequest.
    private fun saveReactionRequest(token: String, baseUrl: String, profileKey: String, entityType: String, entityId: String, reaction: Int): Request =
        Request.Builder().url("${baseUrl.trimEnd('/')}/reactions/$profileKey")
            .addHeader("Authorization", "Bearer $token")
            .put(backendClient.json.encodeToString(ReactionRequest.serializer(), ReactionRequest(entityType, entityId, reaction))
                .toRequestBody("application/json".toMediaType()))
            .build()

    // DELETE {base}/reactions/{profileKey}/{entityType}/{entityId}.
    private fun deleteReactionRequest(token: String, baseUrl: String, profileKey: String, entityType: String, entityId: String): Request =
        Request.Builder().url("${baseUrl.trimEnd('/')}/reactions/$profileKey/$entityType/$entityId")
            .addHeader("Authorization", "Bearer $token")
            .delete()
            .build()
}
