/*
 * Turns extractor Request objects into OkHttp calls and packs each reply into a GlProgram. execute
 * does all the network work, while both get overloads and postWithContentTypeJson only build a
 * Request and pass it to execute. The no-argument constructor uses the shared NetworkClients
 * client and flags it, and that flag only changes toString.
 */
package app.selvivia.androidtv

import androidx.media3.common.util.GlProgram
import app.selvivia.androidtv.network.NetworkClients
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okio._SegmentedByteString
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.localization.Localization

/**
 * Performs extractor requests with an [OkHttpClient].
 */
class OkHttpDownloader private constructor(
    val client: OkHttpClient,
    private val usesDefaultClient: Boolean
) {

    /**
     * The true flag makes toString return a fixed name for the shared client.
     */
    constructor() : this(NetworkClients.okHttpClient, true)

    constructor(client: OkHttpClient) : this(client, false)

    fun execute(request: Request): GlProgram {
        val okHttpRequest = okhttp3.Request.Builder()
            .url(request.url())
            .apply {
                // Each value of a multi-valued header goes in through a separate addHeader call,
                // so repeated headers are all sent rather than replacing one another.
                request.headers().forEach { (headerName, headerValueList) ->
                    headerValueList.forEach { headerValue ->
                        addHeader(headerName, headerValue)
                    }
                }
            }
            .method(
                request.httpMethod(),
                request.dataToSend()?.toRequestBody()
                    // yes, enforce POST requests with an empty body
                    ?: if (request.httpMethod() == "POST") "".toRequestBody(null) else null
            ).build()

        // Runs synchronously on the calling thread, so any I/O failure is thrown to the caller.
        val response = client.newCall(okHttpRequest).execute()

        // header names keep their original case, grouped case-insensitively
        val responseHeaders = LinkedHashMap<String, MutableList<String>>()
        for (headerName in response.headers.names()) {
            responseHeaders[headerName] = response.headers.values(headerName).toMutableList()
        }

        // The body is read fully into a string, or is null when there is none. The URL comes from
        // response.request, so after a redirect it is the final address rather than request.url().
        return GlProgram(
            response.code,
            response.message,
            responseHeaders,
            response.body?.string(),
            response.request.url.toString()
        )
    }

    fun get(url: String, headers: Map<String, List<String>>?, localization: Localization): GlProgram {
        return execute(
            Request.builder()
                .get(url)
                .setHeaders(headers)
                .localization(localization)
                .build()
        )
    }

    fun postWithContentTypeJson(
        url: String,
        headers: Map<String, List<String>>?,
        dataToSend: ByteArray,
        localization: Localization
    ): GlProgram {
        // Copying into a new map leaves the caller's map untouched, and a null map yields only the
        // JSON content type.
        val finalHeaders = HashMap<String, List<String>>()
        headers?.let { finalHeaders.putAll(it) }
        // This runs after putAll, so it replaces a caller "Content-Type" entry, but a key such as
        // "content-type" stays as a separate entry.
        finalHeaders["Content-Type"] = listOf("application/json")

        return execute(
            Request.builder()
                .post(url, dataToSend)
                .setHeaders(finalHeaders)
                .localization(localization)
                .build()
        )
    }

    override fun toString(): String =
        if (usesDefaultClient) "OkHttpDownloader" else super.toString()

    fun get(url: String): GlProgram {
        // Uses Localization.DEFAULT when no preferred localization is set.
        return get(url, null, _SegmentedByteString.preferredLocalization ?: Localization.DEFAULT)
    }
}
