package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.AgeFilterMatcher
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

// ---- Startup ----------------------------------------------------------------

/** Drops the cached hubs of the previous profile whenever the active profile or age filter changes. */
internal suspend fun CatalogRepositoryImpl.collectAgeFilterContexts() {
    // Null until the first emission, so the initial profile and filter pair clears nothing.
    var lastProfileId: String? = null
    combine(
        userSettingsRepository.activeProfileId,
        userSettingsRepository.ageFilter.map { it ?: AgeFilterMatcher.PassThrough },
        ::Pair,
    )
        .distinctUntilChanged()
        .collect { (profileId, _) ->
            val previousProfileId = lastProfileId
            lastProfileId = profileId
            // If only the age filter changed, previous equals current, so the active profile's own
            // hubs are cleared.
            if (previousProfileId != null) clearHubs(previousProfileId)
        }
}

/** Brings the catalog cache up to the current schema. */
internal suspend fun CatalogRepositoryImpl.prepareCatalogCache() {
    ensureCatalogCacheSchema()
}
