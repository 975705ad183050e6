package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.extractBaseId

import app.selvivia.androidtv.domain.stremio.MetaPreview


import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import app.selvivia.androidtv.domain.stremio.withNormalizedId

internal class DerivedAgeLookup(
    private val item: MetaPreview,
    private val declaredType: String?,
    private val semaphore: Semaphore,
    private val lookupDerivedAge: suspend (type: String, id: String) -> Int?
) {
    suspend fun resolve(): MetaPreview {
        val parsed = item
        // An item that already has an age is returned as-is, without taking a permit.
        if (parsed.derivedAge != null) return parsed

        // Look up by the base ID of the normalized ID, falling back to the IMDb ID.
        val normalized = parsed.withNormalizedId()
        val id = normalized.id ?: normalized.imdbId
        if (id.isNullOrBlank()) return parsed

        val baseId = extractBaseId(id)

        // If the preview doesn't carry a type, fall back to the catalog request type, then default.
        val type = parsed.type ?: declaredType ?: "movie"

        // The semaphore caps how many lookups run at once; items with no usable ID return before
        // waiting for a permit.
        semaphore.withPermit {
            // A failed lookup leaves the item unchanged; cancellation is still propagated.
            val age = try {
                lookupDerivedAge(type, baseId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                null
            }
            // Returning from inside withPermit still releases the permit.
            if (age == null) return parsed
            return parsed.copy(derivedAge = age)
        }
    }
}
