package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.stremio.Meta
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withPermit

private suspend fun scheduleBackgroundRefreshBody(
    delayMs: Long,
    repository: CwEnrichmentRepository,
    eligible: ArrayList<CwNeed>,
    language: String,
    reason: String,
) {
    // A zero or negative delay starts the refresh at once.
    if (delayMs > 0) delay(delayMs)

    val pending = repository.claimOrJoin(language, reason, eligible)
    // Awaits every returned deferred, so the refresh ends only when all claimed or joined work has
    // finished.
    pending.forEach { (_, deferred) -> deferred.await() }
}

private suspend fun CoroutineScope.resolveBody(
    repository: CwEnrichmentRepository,
    need: CwNeed,
    results: MutableMap<String, Meta?>,
    onEach: ((String, Meta?) -> Unit)?,
) {
    var meta: Meta? = null
    repository.fallbackSemaphore.withPermit {
        // Only a movie with no video ids and no full request takes the preview fallback.
        meta = if (need.type == "movie" && need.videoIds.isEmpty() && !need.wantFull) {
            repository.previewFallback(need.type, need.id)
        } else {
            repository.fullFallback(need.type, need.id)
        }
        // A cancelled scope throws here, so nothing is stored and onEach is skipped.
        ensureActive()
        // A null meta is not stored, but onEach still receives it.
        meta?.let { synchronized(results) { results[need.id] = it } }
        onEach?.invoke(need.id, meta)
    }
}
