package app.selvivia.androidtv.data

import app.selvivia.androidtv.domain.model.AgeFilter
import app.selvivia.androidtv.domain.stremio.CatalogResponse
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.ContentFiltersState
import app.selvivia.androidtv.network.CwBatchRequest
import app.selvivia.androidtv.network.CwBatchResponse
import app.selvivia.androidtv.network.ContentFiltersUpdate
import app.selvivia.androidtv.network.SyncCatalogContentResponse
import app.selvivia.androidtv.network.SyncRequest
import app.selvivia.androidtv.network.SyncResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Backend calls of the data layer (moved out of the R8-merged CwEnrichmentRepositoryResolve.kt).

private const val API_BASE = "https://api.backend.example"
private const val NETWORK_ERROR = "Network error"

// Executes the request on the IO dispatcher and maps transport failures to NetworkError results.
private suspend fun <T : Any> safeCall(
  client: OkHttpClient,
  request: Request,
  decode: (String) -> T,
): ApiResult<T> = withContext(Dispatchers.IO) {
  try {
    // use closes the response even when decode throws. The body is read once into a string, and a
    // missing body becomes an empty one.
    client.newCall(request).execute().use { response ->
      val body = response.body?.string().orEmpty()
      // Non-2xx responses keep the raw body and status code. Decode failures are not caught here
      // and reach the caller.
      if (response.isSuccessful) {
        ApiResult.Success(decode(body))
      } else {
        ApiResult.HttpError(body, response.code)
      }
    }
  } catch (_: SocketTimeoutException) {
    ApiResult.NetworkError("Request timed out")
  } catch (_: UnknownHostException) {
    ApiResult.NetworkError("Server unreachable")
  } catch (error: IOException) {
    ApiResult.NetworkError(error.message ?: NETWORK_ERROR)
  }
}

internal suspend fun fetchSimilar(
  client: BackendHttpClient,
  token: String,
  type: String,
  id: String,
  language: String?,
): ApiResult<CatalogResponse> {
  // trimEnd keeps a trailing slash on the base from producing "//" before the path.
  val base = API_BASE.trimEnd('/') + "/catalog/$type/similar/$id.json"
  // The language is form-encoded, for example "en US" becomes "en+US". A null language leaves out
  // the query.
  val url = if (language != null) base + "?language=" + URLEncoder.encode(language, "UTF-8") else base
  val request = Request.Builder()
    .url(url)
    .addHeader("Authorization", "Bearer $token")
    .get()
    .build()
  return safeCall(client.client, request) { body ->
    client.json.decodeFromString(CatalogResponse.serializer(), body)
  }
}

internal suspend fun patchContentFilters(
  client: BackendHttpClient,
  update: ContentFiltersUpdate,
  syncId: String,
  token: String,
): ApiResult<ContentFiltersState> {
  val jsonPayload = client.json.encodeToString(ContentFiltersUpdate.serializer(), update)
  val request = Request.Builder()
    .url(API_BASE.trimEnd('/') + "/sync/$syncId/content-filters")
    .addHeader("Authorization", "Bearer $token")
    .method("PATCH", jsonPayload.toRequestBody("application/json".toMediaType()))
    .build()
  return safeCall(client.client, request) { body ->
    client.json.decodeFromString(ContentFiltersState.serializer(), body)
  }
}

internal suspend fun postSync(
  client: BackendHttpClient,
  request: SyncRequest,
  syncId: String,
  token: String,
): ApiResult<SyncResponse> {
  val jsonPayload = client.json.encodeToString(SyncRequest.serializer(), request)
  val httpRequest = Request.Builder()
    .url(API_BASE.trimEnd('/') + "/sync/$syncId")
    .addHeader("Authorization", "Bearer $token")
    .method("POST", jsonPayload.toRequestBody("application/json".toMediaType()))
    .build()
  return safeCall(client.client, httpRequest) { body ->
    client.json.decodeFromString(SyncResponse.serializer(), body)
  }
}

internal suspend fun putContentFiltersAgeFilter(
  client: BackendHttpClient,
  filter: AgeFilter,
  syncId: String,
  token: String,
): ApiResult<ContentFiltersState> {
  val jsonPayload = client.json.encodeToString(AgeFilter.serializer(), filter)
  val request = Request.Builder()
    .url(API_BASE.trimEnd('/') + "/sync/$syncId/content-filters/age-filter")
    .addHeader("Authorization", "Bearer $token")
    .method("PUT", jsonPayload.toRequestBody("application/json".toMediaType()))
    .build()
  return safeCall(client.client, request) { body ->
    client.json.decodeFromString(ContentFiltersState.serializer(), body)
  }
}


// GET {base}/catalog/id-list/{source}/{sourceId}?type=&sort=&language= : an id-list source's items.
internal suspend fun fetchIdList(
  client: BackendHttpClient,
  source: String,
  sourceId: String,
  token: String,
  mediaType: String,
  sort: String?,
  language: String?,
): ApiResult<SyncCatalogContentResponse> {
  val url = API_BASE + "/catalog/id-list/" + URLEncoder.encode(source, "UTF-8") + "/" + URLEncoder.encode(sourceId, "UTF-8") +
    "?type=" + URLEncoder.encode(mediaType, "UTF-8") +
    (sort?.let { "&sort=" + URLEncoder.encode(it, "UTF-8") } ?: "") +
    (language?.let { "&language=" + URLEncoder.encode(it, "UTF-8") } ?: "")
  val request = Request.Builder().url(url).addHeader("Authorization", "Bearer $token").get().build()
  return safeCall(client.client, request) { body -> client.json.decodeFromString(SyncCatalogContentResponse.serializer(), body) }
}

// POST {base}/meta/cw-batch : continue-watching metas for a batch of titles.
internal suspend fun postCwBatch(client: BackendHttpClient, request: CwBatchRequest): ApiResult<CwBatchResponse> {
  val payload = client.json.encodeToString(CwBatchRequest.serializer(), request)
  val httpRequest = Request.Builder()
    .url(API_BASE + "/meta/cw-batch")
    .post(payload.toRequestBody("application/json".toMediaType()))
    .build()
  return safeCall(client.client, httpRequest) { body -> client.json.decodeFromString(CwBatchResponse.serializer(), body) }
}
