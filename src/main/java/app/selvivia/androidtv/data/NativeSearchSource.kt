/*
 * Runs the backend's instant search and suggestion expansion for the search screen, each on the IO
 * dispatcher. Every call reads the device token and language afresh, so a settings or locale
 * change applies to the next request.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.network.SuggestionResultsResponse
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.getSuggestionResultsSafeApiCall
import app.selvivia.androidtv.ui.screens.InstantSearchRequest
import app.selvivia.androidtv.utils.isEnglishLocale
import app.selvivia.androidtv.utils.tmdbLanguageCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Backend catalog discovery for the native search screen: instant search and keyword/genre
 * suggestion expansion, signed with the device token.
 */
class NativeSearchSource(
    private val userSettingsRepository: UserSettingsRepositoryImpl,
    private val backendHttpClient: BackendHttpClient,
) {
    /**
     * Reads the token's current value once. A missing token throws IllegalStateException from
     * instant or expandSuggestion instead of producing an ApiResult.
     */
    private suspend fun token(): String =
        userSettingsRepository.deviceToken.first() ?: throw IllegalStateException("No device token")

    /**
     * English locales pass null instead of a language code.
     */
    private fun language(): String? = if (isEnglishLocale()) null else tmdbLanguageCode()

    suspend fun instant(query: String, applyCatalogFilters: Boolean) = withContext(Dispatchers.IO) {
        InstantSearchRequest(backendHttpClient, query, language(), token(), applyCatalogFilters).run()
    }

    suspend fun expandSuggestion(
        keywordIds: List<String>,
        genreIds: List<String>,
        applyCatalogFilters: Boolean,
        page: Int,
        mediaType: String,
        limit: Int? = null,
        yearFrom: Int? = null,
        yearTo: Int? = null,
    ): ApiResult<SuggestionResultsResponse> = withContext(Dispatchers.IO) {
        // Arguments follow the callee's order, not this method's: limit comes between page and
        // mediaType.
        backendHttpClient.getSuggestionResultsSafeApiCall(
            token(), applyCatalogFilters, keywordIds, genreIds, page, limit, mediaType, yearFrom, yearTo, language(),
        )
    }
}
