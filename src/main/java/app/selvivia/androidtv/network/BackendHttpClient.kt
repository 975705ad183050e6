/*
 * Talks to the backend over OkHttp and converts between the wire (sync) models and the app's
 * domain models. Each request method builds an OkHttp Request, runs it blocking on Dispatchers.IO,
 * and folds the outcome into ApiResult. A 2xx body is decoded with the shared Json, a non-2xx
 * reply keeps its raw body and status, and I/O failures become NetworkError. Most methods go
 * through the private call helper or safeApiCallNoBody, while updateDevice and
 * submitRegistrationFailure only return a Request for the caller to run. The top-level conversions
 * map catalog definitions, settings, hubs, screens, addons, library items and profiles in each
 * direction, clamping some settings on the way in and turning empty or zero values into null on
 * the way out; sourceMeta parse failures are caught, logged and give null.
 */
package app.selvivia.androidtv.network

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import java.net.URLEncoder
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.AddonExtra
import app.selvivia.androidtv.domain.model.AgeFilter
import app.selvivia.androidtv.domain.model.AgeRange
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.CatalogSourceMeta
import app.selvivia.androidtv.domain.model.HUB_DETAIL_VIEW_TYPES
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.KNOWN_HUB_SYSTEM_KEYS
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ManagerPermissions
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.CatalogResponse
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.ScreenSpec
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.domain.model.defaultDetailViewType
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.isEnglishLocale
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Base URL of the backend (a placeholder host; see [NetworkClients.BACKEND_URL_PROPERTY]). */
const val BACKEND_BASE_URL = "https://api.backend.example"

/**
 * Raw HTTP client for the standalone backend.
 * Explicit JSON encode/decode on every request.
 */
class BackendHttpClient(
    val client: OkHttpClient,
    val json: Json = NetworkClients.json,
    val buildIdentity: BuildIdentity? = null,
) {

    /**
     * PATCH /sync/{syncId}/profile with the encoded update. A successful reply's body is ignored,
     * and a failed reply's body is kept as the error text. The error mapping is the same as in
     * safeApiCallNoBody, but it is written out here instead of going through it.
     */
    suspend fun patchProfile(
        syncId: String, token: String,
        request: ProfileUpdateRequest,
    ): ApiResult<Unit> = withContext(Dispatchers.IO) {
        // The timeout and unknown-host catches must stay before the IOException catch. Both are
        // IOException subclasses, so moving them after it would give them the generic message.
        try {
            val body = json.encodeToString(ProfileUpdateRequest.serializer(), request)
                .toRequestBody("application/json".toMediaType())
            val req = Request.Builder().url("$BACKEND_BASE_URL/sync/" + syncId + "/profile")
                .addHeader("Authorization", "Bearer $token").patch(body).build()
            // use closes the response whether the branch returns or throws, which releases the
            // connection.
            client.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) ApiResult.Success(Unit)
                else ApiResult.HttpError(resp.body?.string() ?: "", resp.code)
            }
        } catch (e: SocketTimeoutException) { ApiResult.NetworkError("Request timed out") }
        catch (e: UnknownHostException) { ApiResult.NetworkError("Server unreachable") }
        catch (e: IOException) { ApiResult.NetworkError(e.message ?: "Network error") }
    }

    /**
     * Runs a request whose success body is not needed. Any 2xx becomes Success(Unit) and the body
     * is dropped; anything else becomes HttpError with the body text (empty when there is none)
     * and the status code. The block is called inside the try on the IO dispatcher, so request
     * building runs there too. The PATCH, PUT, DELETE, POST and HEAD extension helpers in the
     * other files all go through here.
     */
    suspend fun safeApiCallNoBody(block: () -> Request): ApiResult<Unit> = withContext(Dispatchers.IO) {
        try {
            // execute() blocks the calling thread, which is why the whole call is wrapped in
            // withContext(Dispatchers.IO).
            client.newCall(block()).execute().use { resp ->
                if (resp.isSuccessful) ApiResult.Success(Unit)
                else ApiResult.HttpError(resp.body?.string() ?: "", resp.code)
            }
        } catch (e: SocketTimeoutException) { ApiResult.NetworkError("Request timed out") }
        catch (e: UnknownHostException) { ApiResult.NetworkError("Server unreachable") }
        catch (e: IOException) { ApiResult.NetworkError(e.message ?: "Network error") }
    }

    /**
     * Runs [build]'s request and decodes a 2xx body with [deserializer]. Errors map as in every
     * call here: non-2xx keeps the raw body, timeouts and unknown hosts get fixed messages.
     */
    private suspend fun <T> call(deserializer: DeserializationStrategy<T>, build: () -> Request): ApiResult<T> =
        withContext(Dispatchers.IO) {
            try {
                // The body is read once into a string before branching, because an OkHttp body can
                // be consumed only once; a missing body becomes the empty string.
                client.newCall(build()).execute().use { resp ->
                    val body = resp.body?.string().orEmpty()
                    // A decoding error lands in the SerializationException catch as NetworkError,
                    // so a 2xx with a malformed body looks like a network failure to the caller.
                    // For example, an empty 200 body fails to decode and yields NetworkError with
                    // the decoder's message.
                    if (resp.isSuccessful) ApiResult.Success(json.decodeFromString(deserializer, body))
                    else ApiResult.HttpError(body, resp.code)
                }
            } catch (e: SocketTimeoutException) { ApiResult.NetworkError("Request timed out") }
            catch (e: UnknownHostException) { ApiResult.NetworkError("Server unreachable") }
            catch (e: IOException) { ApiResult.NetworkError(e.message ?: "Network error") }
            catch (e: SerializationException) { ApiResult.NetworkError(e.message ?: "Invalid response") }
        }

    /**
     * Wraps already-encoded JSON text as a request body with the application/json media type; the
     * text is sent as given, with no validation.
     */
    private fun jsonBody(text: String) = text.toRequestBody("application/json".toMediaType())

    /** POST /devices/register. A 2xx body without a readable token is a ParseFailure. */
    suspend fun registerDevice(request: DeviceRegisterRequest): RegisterDeviceOutcome = withContext(Dispatchers.IO) {
        // Unlike the ApiResult calls, every IOException here, timeouts and unknown hosts included,
        // becomes NetworkFailure carrying the exception itself rather than a message.
        try {
            val req = Request.Builder().url("$BACKEND_BASE_URL/devices/register")
                .post(jsonBody(json.encodeToString(DeviceRegisterRequest.serializer(), request))).build()
            client.newCall(req).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                // return@use leaves only the use block, so the response is still closed; a non-2xx
                // reply stops here with its status and body.
                if (!resp.isSuccessful) return@use RegisterDeviceOutcome.HttpFailure(resp.code, body)
                // runCatching turns any decoding failure into null, so a malformed body and a body
                // without a token are treated the same way.
                val token = runCatching { json.decodeFromString(DeviceRegisterResponse.serializer(), body).token }.getOrNull()
                // A blank token counts as a parse failure too; for example, a 200 whose token is
                // three spaces gives ParseFailure(200, body).
                if (token.isNullOrBlank()) RegisterDeviceOutcome.ParseFailure(resp.code, body)
                else RegisterDeviceOutcome.Success(token)
            }
        } catch (e: IOException) { RegisterDeviceOutcome.NetworkFailure(e) }
    }

    /** GET /devices/me: the device record the token belongs to. */
    suspend fun getDeviceInfo(token: String): ApiResult<DeviceInfoResponse> = call(DeviceInfoResponse.serializer()) {
        // Decoded through call, so an unreadable 2xx body is reported as NetworkError rather than
        // as an HTTP failure.
        Request.Builder().url("$BACKEND_BASE_URL/devices/me").addHeader("Authorization", "Bearer $token").get().build()
    }

    /** PATCH /devices/me with the current device facts; sent through [safeApiCallNoBody]. */
    fun updateDevice(token: String, request: DeviceUpdateRequest): Request =
        Request.Builder().url("$BACKEND_BASE_URL/devices/me")
            .addHeader("Authorization", "Bearer $token")
            .method("PATCH", jsonBody(json.encodeToString(DeviceUpdateRequest.serializer(), request)))
            .build()

    /** POST {baseUrl}/diagnostics/registration-failure, without authorization. */
    fun submitRegistrationFailure(baseUrl: String, request: RegistrationFailureDiagnosticRequest): Request =
        Request.Builder().url(baseUrl.trimEnd('/') + "/diagnostics/registration-failure")
            .method("POST", jsonBody(json.encodeToString(RegistrationFailureDiagnosticRequest.serializer(), request)))
            .build()

    /** POST /diagnostics; the header reads "Bearer null" when there is no token. */
    suspend fun reportDiagnostic(bearerToken: String?, request: DiagnosticEventRequest): ApiResult<Unit> = safeApiCallNoBody {
        Request.Builder().url("$BACKEND_BASE_URL/diagnostics")
            .addHeader("Authorization", "Bearer $bearerToken")
            .post(jsonBody(json.encodeToString(DiagnosticEventRequest.serializer(), request))).build()
    }

    /** GET /meta/updated-series[?since=seconds]: series whose cached meta changed since then. */
    suspend fun getUpdatedSeries(since: Long?, token: String): ApiResult<UpdatedSeriesResponse> = call(UpdatedSeriesResponse.serializer()) {
        // The since query is added only when since is non-null. For example, since = 42 gives
        // /meta/updated-series?since=42, while null gives the bare path.
        Request.Builder().url("$BACKEND_BASE_URL/meta/updated-series" + (since?.let { "?since=$it" } ?: ""))
            .addHeader("Authorization", "Bearer $token").get().build()
    }

    /** GET /app/version, without authorization. */
    suspend fun getAppVersion(): ApiResult<AppVersionResponse> = call(AppVersionResponse.serializer()) {
        Request.Builder().url("$BACKEND_BASE_URL/app/version").get().build()
    }

    /** GET /default-addons, without authorization. */
    suspend fun getDefaultAddons(): ApiResult<DefaultAddonsResponse> = call(DefaultAddonsResponse.serializer()) {
        Request.Builder().url("$BACKEND_BASE_URL/default-addons").get().build()
    }

    /** GET /meta/episode-runtime/{imdbId}/{season}/{episode}. */
    suspend fun getEpisodeRuntime(imdbId: String, season: Int, episode: Int, token: String): ApiResult<EpisodeRuntimeResponse> =
        call(EpisodeRuntimeResponse.serializer()) {
            // Only the IMDb id is URL-encoded; season and episode are plain integers. For example,
            // tt1, 2 and 5 give /meta/episode-runtime/tt1/2/5.
            Request.Builder().url("$BACKEND_BASE_URL/meta/episode-runtime/" + URLEncoder.encode(imdbId, "UTF-8") + "/" + season + "/" + episode)
                .addHeader("Authorization", "Bearer $token").get().build()
        }

    /** GET /api/skip-intro/segments?imdb_id=&season=&episode=. */
    suspend fun getSkipSegments(imdbId: String, season: Int, episode: Int, token: String): ApiResult<SkipSegmentsResponseDto> =
        call(SkipSegmentsResponseDto.serializer()) {
            // All three query parameters are always present; only imdb_id is encoded, and season
            // and episode go in as integers.
            Request.Builder().url("$BACKEND_BASE_URL/api/skip-intro/segments?imdb_id=" + URLEncoder.encode(imdbId, "UTF-8") + "&season=" + season + "&episode=" + episode)
                .addHeader("Authorization", "Bearer $token").get().build()
        }

    /** POST /sync/{key}/pin/verify with the caller's token. */
    suspend fun verifyPin(pin: String, profileKey: String, token: String): ApiResult<PinVerifyResponse> =
        BackendHttpClientSafeApiCall(this, this, pin, profileKey, token).verifyPin()

    /** POST /sync/{key}/pin: sets the profile PIN. */
    suspend fun setPin(pin: String, profileKey: String, token: String): ApiResult<SyncProfile> =
        BackendHttpClientSafeApiCall(this, this, pin, profileKey, token).setPin()

    /** POST /sync/{key}/recovery-email. */
    suspend fun requestRecoveryEmail(email: String, profileKey: String, token: String): ApiResult<RecoveryEmailStatus> =
        BackendHttpClientSafeApiCall(this, this, email, profileKey, token).requestRecoveryEmail()

    /** POST /sync/{key}/trakt/create-list with the list name. */
    suspend fun createTraktList(name: String, profileKey: String, token: String): ApiResult<CreateTraktListResponse> =
        BackendHttpClientSafeApiCall(this, this, name, profileKey, token).createTraktList()

    /** POST /sync/{key}/mdblist/create-list with the list name. */
    suspend fun createMdblistList(name: String, profileKey: String, token: String): ApiResult<CreateMdblistListResponse> =
        BackendHttpClientSafeApiCall(this, this, name, profileKey, token).createMdblistList()

    /**
     * POST /sync/{key}/pin/verify for a profile being imported; only a valid PIN is a Success.
     * The device token is added by [BackendAuthInterceptor].
     */
    suspend fun verifyProfilePin(profileKey: String, pin: String): ApiResult<PinVerifyResponse> {
        // Decoded through call, so a reply that does not parse as PinVerifyResponse becomes
        // NetworkError, not a PIN failure.
        val result = call(PinVerifyResponse.serializer()) {
            Request.Builder().url("$BACKEND_BASE_URL/sync/$profileKey/pin/verify")
                .post(jsonBody(json.encodeToString(PinVerifyRequest.serializer(), PinVerifyRequest(pin)))).build()
        }
        // A 2xx reply with valid = false is rewritten as HttpError with an empty body and status
        // 403, so callers see a wrong PIN the same way as a rejected request. Valid PINs and
        // existing errors pass through unchanged.
        return if (result is ApiResult.Success && !result.data.valid) ApiResult.HttpError("", 403) else result
    }

    /** GET /sync/{key}: the stored profile, for importing it onto this device. */
    suspend fun getProfileForImport(profileKey: String): ApiResult<Profile> =
        when (val result = call(SyncProfile.serializer()) {
            Request.Builder().url("$BACKEND_BASE_URL/sync/$profileKey").get().build()
        }) {
            is ApiResult.Success -> ApiResult.Success(result.data.toDomain())
            is ApiResult.HttpError -> result
            is ApiResult.NetworkError -> result
        }

    /** GET /sync/content-filters/defaults: the filters a new profile starts with. */
    suspend fun getContentFilterDefaults(): ApiResult<ContentFiltersState> = call(ContentFiltersState.serializer()) {
        Request.Builder().url("$BACKEND_BASE_URL/sync/content-filters/defaults").get().build()
    }

    /** GET /screens/hub: the hub screen as a plain JSON object. */
    suspend fun getHubScreen(token: String): ApiResult<Map<String, Any>> = call(JsonObject.serializer()) {
        // A JsonObject is itself a Map<String, JsonElement>, so the returned map holds JsonElement
        // values, not plain Kotlin strings or numbers.
        Request.Builder().url("$BACKEND_BASE_URL/screens/hub").addHeader("Authorization", "Bearer $token").get().build()
    }

    /** PATCH /sync/{key}/content-filters. */
    suspend fun updateContentFilters(token: String, profileKey: String, update: ContentFiltersUpdate): ApiResult<ContentFiltersState> =
        call(ContentFiltersState.serializer()) {
            // The update is encoded as JSON and sent as PATCH; the reply is decoded as a full
            // ContentFiltersState.
            Request.Builder().url("$BACKEND_BASE_URL/sync/$profileKey/content-filters").addHeader("Authorization", "Bearer $token")
                .patch(jsonBody(json.encodeToString(ContentFiltersUpdate.serializer(), update))).build()
        }

    /** PUT /sync/{key}/content-filters/age-filter. */
    suspend fun updateAgeFilter(token: String, profileKey: String, filter: AgeFilter): ApiResult<ContentFiltersState> =
        call(ContentFiltersState.serializer()) {
            // PUT sends the whole encoded AgeFilter; the reply is decoded as the resulting
            // ContentFiltersState.
            Request.Builder().url("$BACKEND_BASE_URL/sync/$profileKey/content-filters/age-filter").addHeader("Authorization", "Bearer $token")
                .put(jsonBody(json.encodeToString(AgeFilter.serializer(), filter))).build()
        }

    /** GET /catalog/{type}/similar/{id}.json[?language=]: titles like [imdbId], as an addon catalog. */
    suspend fun getSimilarTitles(token: String, type: String, imdbId: String, language: String?): ApiResult<CatalogResponse> =
        call(CatalogResponse.serializer()) {
            // The language query is added only when language is non-null, and it is URL-encoded;
            // type and imdbId are placed in the path as given.
            Request.Builder().url("$BACKEND_BASE_URL/catalog/$type/similar/$imdbId.json" + (language?.let { "?language=" + URLEncoder.encode(it, "UTF-8") } ?: ""))
                .addHeader("Authorization", "Bearer $token").get().build()
        }

    /** The "similar" catalog source: the same request as [getSimilarTitles]. */
    suspend fun fetchSimilarTitles(token: String, type: String, imdbId: String, language: String?): ApiResult<CatalogResponse> =
        getSimilarTitles(token, type, imdbId, language)

    /** POST /sync/{key}: pushes local changes and returns the server's state. */
    suspend fun postSync(syncId: String, token: String, request: SyncRequest): ApiResult<SyncResponse> = call(SyncResponse.serializer()) {
        // syncId is placed in the path as given, and the encoded SyncRequest is the POST body.
        Request.Builder().url("$BACKEND_BASE_URL/sync/$syncId").addHeader("Authorization", "Bearer $token")
            .post(jsonBody(json.encodeToString(SyncRequest.serializer(), request))).build()
    }

    /** A sync that only pushes a batch (e.g. watchlists); same endpoint as [postSync]. */
    suspend fun postBatchSync(request: SyncRequest, profileKey: String, token: String): ApiResult<SyncResponse> =
        postSync(profileKey, token, request)

    /** GET /meta/reviews/{type}/{imdbId}?sort=&page=: one page of user reviews. */
    suspend fun getReviews(type: String, imdbId: String, sort: String, page: Int): ApiResult<TitleReviewsResponse> =
        call(TitleReviewsResponse.serializer()) {
            // sort is URL-encoded and page is an integer; for example, sort newest and page 2 give
            // ?sort=newest&page=2. No Authorization header is added here.
            Request.Builder().url("$BACKEND_BASE_URL/meta/reviews/$type/$imdbId?sort=" + URLEncoder.encode(sort, "UTF-8") + "&page=$page").get().build()
        }

    /** GET {baseUrl}/youtube/stream/{videoId}: a progressive MP4 for a trailer. */
    suspend fun fetchYouTubeStreamUrl(baseUrl: String, videoId: String): ApiResult<YouTubeStreamResponse> =
        call(YouTubeStreamResponse.serializer()) {
            // A trailing slash on baseUrl is trimmed, so a base with and without one gives the
            // same URL; the video id is URL-encoded as the last segment.
            Request.Builder().url(baseUrl.trimEnd('/') + "/youtube/stream/" + URLEncoder.encode(videoId, "UTF-8")).get().build()
        }

    /**
     * GET /meta/collections/{id}.json: the movie collections for a TMDB collection id, or those
     * holding an IMDb title, each with its titles as previews.
     */
    suspend fun getCollections(id: String): ApiResult<CollectionResponse> = call(CollectionResponse.serializer()) {
        // The id is URL-encoded before .json is appended, so reserved characters in it cannot
        // split the path.
        Request.Builder().url("$BACKEND_BASE_URL/meta/collections/" + URLEncoder.encode(id, "UTF-8") + ".json").get().build()
    }

    /** PUT /sync/{key}/saved-collection/{collectionTmdbId} with an empty JSON body: saves a collection. */
    suspend fun putSavedCollection(profileKey: String, token: String, collectionTmdbId: Int): ApiResult<SyncSavedCollection> =
        call(SyncSavedCollection.serializer()) {
            // OkHttp requires a body for PUT, so an empty one with the JSON media type is sent;
            // the saved collection is decoded from the reply.
            Request.Builder().url("$BACKEND_BASE_URL/sync/$profileKey/saved-collection/$collectionTmdbId")
                .addHeader("Authorization", "Bearer $token").put(jsonBody("")).build()
        }

    /** POST /meta/cw-batch: metadata for a batch of Continue Watching items. */
    suspend fun postCwBatch(request: CwBatchRequest): ApiResult<CwBatchResponse> = call(CwBatchResponse.serializer()) {
        // No Authorization header is added here; the whole batch goes out in one POST and comes
        // back as one CwBatchResponse.
        Request.Builder().url("$BACKEND_BASE_URL/meta/cw-batch")
            .post(jsonBody(json.encodeToString(CwBatchRequest.serializer(), request))).build()
    }
}

/**
 * JSON codec used to decode catalog sourceMeta entries; tolerant of unknown keys.
 */
val catalogJson: Json = Json {
    // With ignoreUnknownKeys, extra keys in an AddonExtra entry are skipped instead of failing the
    // whole addon sourceMeta parse.
    ignoreUnknownKeys = true
}

/**
 * Marks the preview [MetaPreview.localized] when it is ready for the hero (English locale
 * or already localized) and carries at least one displayable field. Non-English previews
 * that are not localized, and previews without any such field, are returned unchanged.
 */
fun MetaPreview.markIfHeroHydrated(): MetaPreview = if (!isEnglishLocale() && !localized) {
    // Non-English locale and not yet localized: the preview is returned untouched, whatever fields
    // it has.
    this
} else if (background.isNullOrBlank() && description.isNullOrBlank() &&
    runtime.isNullOrBlank() && releaseDate.isNullOrBlank() &&
    genres.isNullOrEmpty() && cast.isNullOrEmpty() &&
    logo.isNullOrBlank() && awards.isNullOrBlank() &&
    certification.isNullOrBlank()
) {
    // Every displayable field is empty, so the flag is not set.
    this
} else {
    // Reached in an English locale, or when localized was already true. For example, an English
    // preview with only a logo comes back with localized = true.
    copy(localized = true)
}

// ── Sync ↔ domain models ──────────────────────────────────────────

fun SyncCatalogDefinition.toDomain(): CatalogDefinition {
    // The source string picks the parser, and an unknown source gives no sourceMeta. Each parser
    // catches its own failures, logs them under CatalogDef and yields null, so a malformed
    // sourceMeta does not make this function throw.
    val parsedSourceMeta: CatalogSourceMeta? = when (source) {
        "keyword" -> sourceMeta?.let {
            // Lists and years treat JSON null as absent, giving an empty list or a null year. A
            // non-array list, a non-integer entry such as "x" in keywords, or a non-integer year
            // fails the whole Keyword and leaves the meta null.
            runCatching {
                CatalogSourceMeta.Keyword(
                    keywords = it["keywords"]?.takeUnless { e -> e == JsonNull }?.jsonArray?.map { e -> e.jsonPrimitive.int } ?: emptyList(),
                    genres = it["genres"]?.takeUnless { e -> e == JsonNull }?.jsonArray?.map { e -> e.jsonPrimitive.int } ?: emptyList(),
                    yearFrom = it["year_from"]?.takeUnless { e -> e == JsonNull }?.jsonPrimitive?.int,
                    yearTo = it["year_to"]?.takeUnless { e -> e == JsonNull }?.jsonPrimitive?.int
                )
            }.onFailure {
                AppLog.w("CatalogDef", "Failed to parse keyword sourceMeta for $sourceId: ${it.message}", null)
            }.getOrNull()
        }
        "addon" -> sourceMeta?.let {
            // Missing string keys become empty strings, and missing or null lists become empty
            // lists. An object or array where a string is expected fails the whole Addon.
            runCatching {
                CatalogSourceMeta.Addon(
                    transportUrl = it["transportUrl"]?.jsonPrimitive?.content ?: "",
                    addonName = it["addonName"]?.jsonPrimitive?.content ?: "",
                    addonId = it["addonId"]?.jsonPrimitive?.content ?: "",
                    catalogId = it["catalogId"]?.jsonPrimitive?.content ?: "",
                    type = it["type"]?.jsonPrimitive?.content ?: "",
                    extra = it["extra"]?.takeUnless { e -> e == JsonNull }?.jsonArray?.map { e -> catalogJson.decodeFromJsonElement<AddonExtra>(e) } ?: emptyList(),
                    genres = it["genres"]?.takeUnless { e -> e == JsonNull }?.jsonArray?.map { e -> e.jsonPrimitive.content } ?: emptyList()
                )
            }.onFailure {
                AppLog.w("CatalogDef", "Failed to parse addon sourceMeta for $sourceId: ${it.message}", null)
            }.getOrNull()
        }.also {
            // This runs on the branch result, so it logs both when sourceMeta was absent and after
            // a parse failure, which then gives two warnings.
            if (it == null) AppLog.w("CatalogDef", "Addon catalog $sourceId has null sourceMeta (raw: $sourceMeta)", null)
        }
        "hub" -> {
            AppLog.w("CatalogDef", "Hub catalog $sourceId: raw sourceMeta=$sourceMeta", null)
            sourceMeta?.let {
                runCatching {
                    // jsonArray throws if items is present but not an array, and the runCatching
                    // turns that into a logged failure.
                    val itemsArray = it["items"]?.jsonArray
                    if (itemsArray == null) {
                        AppLog.w("CatalogDef", "Hub catalog $sourceId: no 'items' array in sourceMeta", null)
                        // runCatching is inline, so return@let leaves the let with null directly;
                        // this path skips onFailure and is logged only as missing items.
                        return@let null
                    }
                    AppLog.w("CatalogDef", "Hub catalog $sourceId: ${itemsArray.size} raw items", null)
                    // presetOrder skips null entries, and tileShape falls back to landscape when
                    // it is missing, null or blank.
                    CatalogSourceMeta.Hub(
                        items = itemsArray.mapNotNull { e ->
                            val obj = e.jsonObject
                            // An item without a non-blank slug or name is dropped on its own, but
                            // an entry that is not an object fails the whole hub. For example, one
                            // item with slug a and name A plus one with a blank slug keeps one
                            // item.
                            val slug = obj["slug"]?.jsonPrimitive?.content?.takeIf { s -> s.isNotBlank() } ?: return@mapNotNull null
                            val name = obj["name"]?.jsonPrimitive?.content?.takeIf { s -> s.isNotBlank() } ?: return@mapNotNull null
                            // logoPath treats JSON null as absent; showName is false when it is
                            // missing or not a boolean.
                            HubItem(
                                slug = slug, name = name,
                                logoPath = obj["logoPath"]?.jsonPrimitive?.takeUnless { p -> p == JsonNull }?.content,
                                showName = obj["showName"]?.jsonPrimitive?.booleanOrNull ?: false
                            )
                        },
                        presetOrder = it["presetOrder"]?.takeUnless { e -> e == JsonNull }?.jsonArray?.mapNotNull { e -> e.jsonPrimitive.takeUnless { p -> p == JsonNull }?.content } ?: emptyList(),
                        tileShape = it["tileShape"]?.jsonPrimitive?.takeUnless { p -> p == JsonNull }?.content?.takeIf { s -> s.isNotBlank() } ?: "landscape"
                    ).also { hub ->
                        AppLog.w("CatalogDef", "Hub catalog $sourceId: ${hub.items.size} parsed items, presetOrder=${hub.presetOrder}, tileShape=${hub.tileShape}", null)
                    }
                }.onFailure {
                    AppLog.w("CatalogDef", "Failed to parse hub sourceMeta for $sourceId: ${it.message}", null)
                }.getOrNull()
            }
        }
        // Trakt/MDBList catalogs are tracking lists only when sourceMeta sets the trackingList flag.
        "trakt", "mdblist" -> {
            // The as? cast and booleanOrNull make an object, an array or a non-boolean value read
            // as null instead of throwing. Only a value that reads as true gives Tracking, and a
            // missing sourceMeta gives null.
            val trackingList = (sourceMeta?.get("trackingList") as? JsonPrimitive)?.booleanOrNull
            if (trackingList == true) CatalogSourceMeta.Tracking else null
        }
        else -> null
    }
    // The parsed meta replaces the raw JSON; every other field is copied as is.
    return CatalogDefinition(
        id = id, source = source, sourceId = sourceId, mediaType = mediaType,
        name = name, sort = sort, showHome = showHome, showDiscover = showDiscover,
        homeOrder = homeOrder, discoverOrder = discoverOrder, sourceMeta = parsedSourceMeta
    )
}

/**
 * Copies the synced settings field for field but clamps four numbers: stillWatchingThreshold to
 * 0..10, subtitleSize to 25..200, subtitleVerticalOffset to 0..95 and subtitleOpacity to 10..100.
 * For example, a synced subtitleSize of 300 becomes 200 and a threshold of -1 becomes 0. The age
 * filter and manager permissions are rebuilt as domain types.
 */
fun SyncProfileSettings.toDomainSettings(): ProfileSettings = ProfileSettings(
    preferredAudioLanguage = preferredAudioLanguage,
    secondaryAudioLanguage = secondaryAudioLanguage,
    preferredSubtitleLanguage = preferredSubtitleLanguage,
    secondarySubtitleLanguage = secondarySubtitleLanguage,
    bingeWatching = bingeWatching,
    skipIntroEnabled = skipIntroEnabled,
    trickplayEnabled = trickplayEnabled,
    seekConfirmEnabled = seekConfirmEnabled,
    playerControls = playerControls,
    playerDpadDownLanding = playerDpadDownLanding,
    playerShowCurrentTime = playerShowCurrentTime,
    playerShowEndTime = playerShowEndTime,
    showContentAdvisory = showContentAdvisory,
    playerStatusLine = playerStatusLine,
    nextVideoPopupDuration = nextVideoPopupDuration,
    stillWatchingThreshold = stillWatchingThreshold.coerceIn(0, 10),
    autoplayFirstStream = autoplayFirstStream,
    autoplayContinueWatching = autoplayContinueWatching,
    autoplayTrailers = autoplayTrailers,
    autoplayTrailerDelay = autoplayTrailerDelay,
    trailerPlayer = trailerPlayer,
    suppressedConfirms = suppressedConfirms,
    streamFallbackEnabled = streamFallbackEnabled,
    streamFallbackDelay = streamFallbackDelay,
    filmographySortOrder = filmographySortOrder,
    watchlistSortOrder = watchlistSortOrder,
    subtitleStylePreset = subtitleStylePreset,
    blurUnwatchedThumbnails = blurUnwatchedThumbnails,
    inProgressPercent = inProgressPercent,
    watchedPercent = watchedPercent,
    cleanSdhSubtitles = cleanSdhSubtitles,
    subtitlesOnlyForForeignAudio = subtitlesOnlyForForeignAudio,
    subtitleSize = subtitleSize.coerceIn(25, 200),
    subtitleVerticalOffset = subtitleVerticalOffset.coerceIn(0, 95),
    subtitleOpacity = subtitleOpacity.coerceIn(10, 100),
    subtitleFontColor = subtitleFontColor,
    subtitleBackground = subtitleBackground,
    subtitleBold = subtitleBold,
    subtitleStyleV2Set = subtitleStyleV2Set,
    catalogRefreshHours = catalogRefreshHours,
    showOnHomeScreen = showOnHomeScreen,
    showUpcomingEpisodes = showUpcomingEpisodes,
    showNewlyAiredEpisodes = showNewlyAiredEpisodes,
    showRatingsOnPosters = showRatingsOnPosters,
    showComingSoonOnPosters = showComingSoonOnPosters,
    onlyShowIndicatorsOnFocusedPoster = onlyShowIndicatorsOnFocusedPoster,
    showUnwatchedCount = showUnwatchedCount,
    showLogoInPlayer = showLogoInPlayer,
    dimWhitesInHdr = dimWhitesInHdr,
    backScrollsToRowStart = backScrollsToRowStart,
    showExitConfirmation = showExitConfirmation,
    useFrostedUi = useFrostedUi,
    posterSize = posterSize,
    landscapeSize = landscapeSize,
    appLocaleTag = appLocaleTag,
    showEpisodeThumbnails = showEpisodeThumbnails,
    showEpisodeInfoInHero = showEpisodeInfoInHero,
    showSplashOnStart = showSplashOnStart,
    todayEpisodeShowsIn = todayEpisodeShowsIn,
    upcomingScheduleEpisodes = upcomingScheduleEpisodes,
    recentSearches = recentSearches,
    showSaveSearchResults = showSaveSearchResults,
    searchApplyCatalogFilters = searchApplyCatalogFilters,
    searchSource = searchSource,
    detailsLayout = detailsLayout,
    drillInLayoutKeywords = drillInLayoutKeywords,
    drillInLayoutCompanies = drillInLayoutCompanies,
    drillInLayoutNetworks = drillInLayoutNetworks,
    wideLayout = wideLayout,
    continueWatchingLayout = continueWatchingLayout,
    gridMediaTypeFilter = gridMediaTypeFilter,
    preferredAutoplayAddon = preferredAutoplayAddon,
    reviewSortOrder = reviewSortOrder,
    hideReviewSpoilers = hideReviewSpoilers,
    hiddenIds = hiddenIds,
    ageFilter = AgeFilter(
        movie = AgeRange(ageFilter.movie.minAge, ageFilter.movie.maxAge),
        series = AgeRange(ageFilter.series.minAge, ageFilter.series.maxAge),
        includeUnrated = ageFilter.includeUnrated
    ),
    managerPermissions = ManagerPermissions(
        showProfileKeyQr = managerPermissions.showProfileKeyQr,
        showContentFilters = managerPermissions.showContentFilters
    )
)

/**
 * Keeps the input order and drops only hubs whose systemKey is set but not in
 * KNOWN_HUB_SYSTEM_KEYS; a hub with a null systemKey is always kept.
 */
fun List<SyncHub>.toHubs(): ArrayList<Hub> {
    val result = ArrayList<Hub>()
    for (h in this) {
        val systemKey = h.systemKey
        val hubId = h.id
        val kind: Hub? = if (systemKey != null && systemKey !in KNOWN_HUB_SYSTEM_KEYS) {
            // Drop hubs whose systemKey this client doesn't know.
            AppLog.w("SyncHubs", "toHubs: dropping hub $hubId — unknown systemKey $systemKey", null)
            null
        } else {
            // Unknown detailViewType: fall back to the systemKey's default, or a grid.
            val safeType = if (h.detailViewType in HUB_DETAIL_VIEW_TYPES) h.detailViewType
                else {
                    AppLog.w("SyncHubs", "toHubs: hub $hubId has unknown detailViewType ${h.detailViewType} — using default", null)
                    if (systemKey != null) defaultDetailViewType(systemKey) else "grid"
                }
            // isShared is true whenever a communityRef is present, whatever its value;
            // attributedTo is the attribution's screen name, or null.
            Hub(
                id = hubId,
                systemKey = systemKey,
                name = h.name,
                detailViewType = safeType,
                isShared = h.communityRef != null,
                attributedTo = h.attribution?.screenName
            )
        }
        if (kind != null) result.add(kind)
    }
    return result
}

/** A synced screen as a sidebar screen; a non-system [layout] gives its catalog rows as the row override. */
fun SyncScreen.toSidebarScreen(layout: SyncLayout?): SidebarScreen = SidebarScreen(
    id = id, name = name, icon = icon, viewType = viewType, systemKey = systemKey,
    position = position, visible = visible,
    rowCatalogIds = layout?.takeIf { it.layoutType != "system" }?.rows?.sortedBy { it.position }?.mapNotNull { it.catalogId },
    hubId = hubId, hubType = hubType,
    isShared = communityRef != null, attributedTo = attribution?.screenName,
)

/** Backend `GenreScreenResponse` → [ScreenSpec]: the screen's catalogs in layout order,
 *  paired to rows by the layout's catalogId. Rows without a matching catalog def are
 *  dropped. */
fun GenreScreenResponse.toScreenSpec(): ScreenSpec {
    // associateBy keeps the last catalog for a repeated id, so duplicate ids resolve to the later
    // definition.
    val byId = catalogs.associateBy { it.id }
    return ScreenSpec(
        title = screen.name,
        rows = layout.rows
            .sortedBy { it.position }
            .mapNotNull { row ->
                row.catalogId?.let { id -> byId[id] }?.toDomain() ?: run {
                    AppLog.w("GenreScreen", "toScreenSpec: dropping row id=${row.id} rowType=${row.rowType} catalogId=${row.catalogId} — no matching catalog def", null)
                    null
                }
            }
    )
}

// Domain → sync models: empty strings are sent as null.
fun Addon.toSyncAddon(): SyncAddon = SyncAddon(
    url = url, enabled = enabled,
    id = id.takeIf { it.isNotEmpty() }, name = name.takeIf { it.isNotEmpty() },
    version = version.takeIf { it.isNotEmpty() },
    resources = resources
)

/**
 * Besides the zero timestamps, empty override maps and unwatchedIds become null, and resurfacedAt
 * passes through unchanged. The keys of unwatchedEpisodeIds are turned into strings, so a numeric
 * key 12 is sent as "12".
 */
fun LibraryItem.toSyncLibraryItem(): SyncLibraryItem = SyncLibraryItem(
    imdbId = imdbId,
    type = type,
    name = name,
    poster = poster,
    inLibrary = inLibrary,
    watchlistId = watchlistId,
    timeOffset = timeOffset,
    duration = duration,
    watched = watched,
    lastWatchedAt = lastWatchedAt.takeIf { it > 0 },
    currentVideoId = currentVideoId,
    currentEpisodeTitle = currentEpisodeTitle,
    episodeProgress = episodeProgress,
    watchedIds = watchedIds,
    lastStreamIndex = lastStreamIndex,
    lastStreamKey = lastStreamKey,
    lastStream = lastStream,
    // Timestamps of 0 mean unset and are sent as null.
    updatedAt = updatedAt.takeIf { it > 0 },
    audioTrackOverrides = audioTrackOverrides.takeIf { it.isNotEmpty() },
    subtitleTrackOverrides = subtitleTrackOverrides.takeIf { it.isNotEmpty() },
    videoScaleMode = videoScaleMode,
    dismissedFromCWAt = dismissedFromCWAt.takeIf { it > 0 },
    resurfacedAt = resurfacedAt,
    droppedAt = droppedAt.takeIf { it > 0 },
    derivedAge = derivedAge,
    unwatchedAt = unwatchedAt.takeIf { it > 0 },
    unwatchedIds = unwatchedIds.takeIf { it.isNotEmpty() },
    // Only id-native items send their watched episode ids.
    watchedEpisodeIds = watchedEpisodeIds.takeIf { isIdNative() },
    unwatchedEpisodeIds = unwatchedEpisodeIds.takeIf { it.isNotEmpty() }
        ?.mapKeys { (id, _) -> id.toString() },
    currentEpisodeId = currentEpisodeId
)

fun ProfileSettings.toSyncProfileSettings(): SyncProfileSettings = SyncProfileSettings(
    preferredAudioLanguage = preferredAudioLanguage,
    secondaryAudioLanguage = secondaryAudioLanguage,
    preferredSubtitleLanguage = preferredSubtitleLanguage,
    secondarySubtitleLanguage = secondarySubtitleLanguage,
    bingeWatching = bingeWatching,
    skipIntroEnabled = skipIntroEnabled,
    trickplayEnabled = trickplayEnabled,
    seekConfirmEnabled = seekConfirmEnabled,
    playerControls = playerControls,
    playerDpadDownLanding = playerDpadDownLanding,
    playerShowCurrentTime = playerShowCurrentTime,
    playerShowEndTime = playerShowEndTime,
    showContentAdvisory = showContentAdvisory,
    playerStatusLine = playerStatusLine,
    nextVideoPopupDuration = nextVideoPopupDuration,
    stillWatchingThreshold = stillWatchingThreshold,
    autoplayFirstStream = autoplayFirstStream,
    autoplayContinueWatching = autoplayContinueWatching,
    autoplayTrailers = autoplayTrailers,
    autoplayTrailerDelay = autoplayTrailerDelay,
    trailerPlayer = trailerPlayer,
    suppressedConfirms = suppressedConfirms,
    streamFallbackEnabled = streamFallbackEnabled,
    streamFallbackDelay = streamFallbackDelay,
    filmographySortOrder = filmographySortOrder,
    watchlistSortOrder = watchlistSortOrder,
    subtitleStylePreset = subtitleStylePreset,
    blurUnwatchedThumbnails = blurUnwatchedThumbnails,
    inProgressPercent = inProgressPercent,
    watchedPercent = watchedPercent,
    cleanSdhSubtitles = cleanSdhSubtitles,
    subtitlesOnlyForForeignAudio = subtitlesOnlyForForeignAudio,
    subtitleSize = subtitleSize,
    subtitleVerticalOffset = subtitleVerticalOffset,
    subtitleOpacity = subtitleOpacity,
    subtitleFontColor = subtitleFontColor,
    subtitleBackground = subtitleBackground,
    subtitleBold = subtitleBold,
    subtitleStyleV2Set = subtitleStyleV2Set,
    catalogRefreshHours = catalogRefreshHours,
    showOnHomeScreen = showOnHomeScreen,
    showUpcomingEpisodes = showUpcomingEpisodes,
    showNewlyAiredEpisodes = showNewlyAiredEpisodes,
    showRatingsOnPosters = showRatingsOnPosters,
    showComingSoonOnPosters = showComingSoonOnPosters,
    onlyShowIndicatorsOnFocusedPoster = onlyShowIndicatorsOnFocusedPoster,
    showUnwatchedCount = showUnwatchedCount,
    showLogoInPlayer = showLogoInPlayer,
    dimWhitesInHdr = dimWhitesInHdr,
    backScrollsToRowStart = backScrollsToRowStart,
    showExitConfirmation = showExitConfirmation,
    useFrostedUi = useFrostedUi,
    posterSize = posterSize,
    landscapeSize = landscapeSize,
    appLocaleTag = appLocaleTag,
    showEpisodeThumbnails = showEpisodeThumbnails,
    showEpisodeInfoInHero = showEpisodeInfoInHero,
    showSplashOnStart = showSplashOnStart,
    todayEpisodeShowsIn = todayEpisodeShowsIn,
    upcomingScheduleEpisodes = upcomingScheduleEpisodes,
    recentSearches = recentSearches,
    showSaveSearchResults = showSaveSearchResults,
    searchApplyCatalogFilters = searchApplyCatalogFilters,
    searchSource = searchSource,
    detailsLayout = detailsLayout,
    drillInLayoutKeywords = drillInLayoutKeywords,
    drillInLayoutCompanies = drillInLayoutCompanies,
    drillInLayoutNetworks = drillInLayoutNetworks,
    wideLayout = wideLayout,
    continueWatchingLayout = continueWatchingLayout,
    gridMediaTypeFilter = gridMediaTypeFilter,
    preferredAutoplayAddon = preferredAutoplayAddon,
    reviewSortOrder = reviewSortOrder,
    hideReviewSpoilers = hideReviewSpoilers,
    hiddenIds = hiddenIds,
    // managerPermissions is not sent; the sync model's default applies.
    ageFilter = SyncAgeFilter(
        movie = SyncAgeRange(ageFilter.movie.minAge, ageFilter.movie.maxAge),
        series = SyncAgeRange(ageFilter.series.minAge, ageFilter.series.maxAge),
        includeUnrated = ageFilter.includeUnrated
    )
)

// Sync → domain: missing strings become empty.
fun SyncAddon.toDomain(): Addon = Addon(
    url = url, enabled = enabled,
    id = id ?: "", name = name ?: "",
    version = version ?: "",
    resources = resources
)

/** A local profile as the wire profile a sync carries. */
fun Profile.toSyncProfile(): SyncProfile = SyncProfile(
    id = id, name = name, avatarKey = avatarKey, avatarColor = avatarColor, profileKey = profileKey,
    addons = addons.map { it.toSyncAddon() }, settings = settings.toSyncProfileSettings(), hasPinSet = hasPinSet,
)

fun SyncProfile.toDomain(): Profile = Profile(
    id = id, name = name, avatarKey = avatarKey, avatarColor = avatarColor,
    profileKey = profileKey,
    addons = addons.map { it.toDomain() },
    settings = settings.toDomainSettings(),
    hasPinSet = hasPinSet,
)
