/*
 * Builds addon-protocol resource URLs and fetches them as typed JSON results. The catalog, meta,
 * stream and subtitle fetches pack their arguments into a ResourcePath and build the URL with
 * buildResourceUrl. The person fetches build a fixed path from a base URL, and the manifest fetch
 * uses its URL as given. Each of them goes through fetchJson, which runs the blocking call on the
 * IO dispatcher and returns any failure as a failed Result instead of throwing.
 */
package app.selvivia.androidtv.data

import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.network.ResourcePath
import app.selvivia.androidtv.network.ExtraValue
import app.selvivia.androidtv.domain.stremio.CatalogResponse
import app.selvivia.androidtv.domain.stremio.Manifest
import app.selvivia.androidtv.domain.stremio.PersonMetaResponse
import app.selvivia.androidtv.domain.stremio.MetaResponse
import app.selvivia.androidtv.domain.stremio.StreamResponse
import app.selvivia.androidtv.domain.stremio.SubtitlesResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * HTTP transport for addon-protocol addons: manifest, catalog, meta, person, stream and subtitle
 * resources, each decoded as JSON.
 */
class StremioAddonTransport(
    private val client: OkHttpClient,
    private val json: Json = NetworkClients.json,
) {
    fun buildResourceUrl(
        url: String,
        path: ResourcePath,
    ): String {
        val base = url.substringBefore('?')
        // Taken by length, so the query keeps its leading '?' and is empty when the URL has none.
        val query = url.drop(base.length)
        // Removing the suffix before trimming makes both a manifest URL and a bare root with a
        // trailing slash yield the same root.
        val root = base.removeSuffix("/manifest.json").trimEnd('/')
        val resource = encodeURIComponent(path.resource)
        val type = encodeURIComponent(path.type)
        val id = encodeURIComponent(path.id)
        val extra =
            if (path.extra.isNotEmpty()) {
                path.extra.joinToString("&") { (key, value) ->
                    "${encodeURIComponent(key)}=${encodeURIComponent(value)}"
                }
            } else {
                null
            }
        val resourcePath = StringBuilder("/")
        resourcePath.append(resource)
        resourcePath.append('/')
        resourcePath.append(type)
        resourcePath.append('/')
        resourcePath.append(id)
        // Extras form one extra path segment of key=value pairs joined by '&'. With no extras the
        // path ends at the id.
        if (extra != null && extra.isNotBlank()) {
            resourcePath.append('/')
            resourcePath.append(extra)
        }
        // The ".json" extension goes on the last path segment, before the addon's own query.
        return root + resourcePath.append(".json").toString() + query
    }

    suspend fun fetchCatalog(
        url: String,
        type: String,
        id: String,
        extra: Map<String, String>,
    ): Result<CatalogResponse> {
        val resourceUrl = buildResourceUrl(url, ResourcePath("catalog", type, id, extra.toExtraValues()))
        return fetchJson(resourceUrl)
    }

    suspend fun fetchManifest(url: String): Result<Manifest> {
        return fetchJson(url)
    }

    suspend fun fetchMeta(
        url: String,
        type: String,
        id: String,
        extra: Map<String, String> = emptyMap(),
        queryParams: Map<String, String> = emptyMap(),
    ): Result<MetaResponse> {
        val resourceUrl = buildResourceUrl(url, ResourcePath("meta", type, id, extra.toExtraValues()))
        val requestUrl =
            if (queryParams.isNotEmpty()) {
                // The resource URL may already carry the addon's query, so further parameters are
                // joined with '&' in that case.
                val separator = if (resourceUrl.contains('?')) "&" else "?"
                resourceUrl + separator +
                    queryParams.entries.joinToString("&") { (key, value) ->
                        "${encodeURIComponent(key)}=${encodeURIComponent(value)}"
                    }
            } else {
                resourceUrl
            }
        return fetchJson(requestUrl)
    }

    suspend fun fetchPersonCredits(
        personId: Int,
        baseUrl: String,
        language: String?,
    ): Result<CatalogResponse> {
        // This path does not go through buildResourceUrl. The base URL is only trimmed of trailing
        // slashes, and the language value is appended as is.
        val url = baseUrl.trimEnd('/') + "/meta/person/" + personId + "/combined_credits.json"
        val requestUrl = if (language != null) "$url?language=$language" else url
        return fetchJson(requestUrl)
    }

    suspend fun fetchPersonMeta(
        personId: Int,
        baseUrl: String,
        language: String?,
    ): Result<PersonMetaResponse> {
        val url = baseUrl.trimEnd('/') + "/meta/person/" + personId + ".json"
        val requestUrl = if (language != null) "$url?language=$language" else url
        return fetchJson(requestUrl)
    }

    suspend fun fetchStreams(
        url: String,
        type: String,
        id: String,
        extra: Map<String, String>,
    ): Result<StreamResponse> {
        val resourceUrl = buildResourceUrl(url, ResourcePath("stream", type, id, extra.toExtraValues()))
        return fetchJson(resourceUrl)
    }

    suspend fun fetchSubtitles(
        url: String,
        type: String,
        id: String,
        extra: Map<String, String>,
    ): Result<SubtitlesResponse> {
        val resourceUrl = buildResourceUrl(url, ResourcePath("subtitles", type, id, extra.toExtraValues()))
        return fetchJson(resourceUrl)
    }

    // Runs the request on the IO dispatcher and decodes the JSON body with the shared Json instance.
    private suspend inline fun <reified T> fetchJson(url: String): Result<T> {
        return withContext(Dispatchers.IO) {
            runCatching {
                val request = Request.Builder().url(url).build()
                // use closes the response, including when the status check or decoding throws.
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        // runCatching turns this, network errors and decoding errors into
                        // Result.failure. The message carries the status code and the URL.
                        throw IOException("HTTP ${response.code} for $url")
                    }
                    json.decodeFromString<T>(response.body!!.string())
                }
            }
        }
    }

    private fun Map<String, String>.toExtraValues(): List<ExtraValue> = map { (name, value) -> ExtraValue(name, value) }

    companion object {
        // Percent-encodes a URL component, using %20 instead of '+' for spaces.
        @JvmStatic
        fun encodeURIComponent(value: String): String {
            // URLEncoder encodes a literal '+' as %2B first, so this replace only changes the '+'
            // it produced for spaces.
            return URLEncoder.encode(value, StandardCharsets.UTF_8.toString()).replace("+", "%20")
        }
    }
}
