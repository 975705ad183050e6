package app.selvivia.androidtv.network

import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The app's shared OkHttp clients and JSON codec. Every backend client is built from
 * [getBaseClientBuilder], so the [BACKEND_URL_PROPERTY] setting covers all of them.
 */
object NetworkClients {

    /**
     * Java system property with a base URL such as `http://127.0.0.1:8787`. When set, every
     * request to a placeholder backend host (one ending in `.example`) goes to that scheme, host
     * and port instead, keeping its path and query. Unset, requests go out unchanged.
     */
    const val BACKEND_URL_PROPERTY = "selvivia.backend.url"

    /** Lenient about keys the app does not know, as the backend and addons add fields freely. */
    val json: Json = Json {
        ignoreUnknownKeys = true
    }

    /** The configured backend URL, read on every request so it can change at run time. */
    fun backendOverride(): HttpUrl? =
        System.getProperty(BACKEND_URL_PROPERTY)?.takeIf { it.isNotBlank() }?.toHttpUrlOrNull()

    /** The backend's placeholder hosts, and the configured backend itself when one is set. */
    fun isBackendUrl(url: HttpUrl): Boolean {
        if (url.host.endsWith(".example")) return true
        val override = backendOverride() ?: return false
        return url.host == override.host && url.port == override.port
    }

    /** Rewrites placeholder backend hosts to the configured backend URL (see [BACKEND_URL_PROPERTY]). */
    internal val backendUrlInterceptor = Interceptor { chain ->
        val request = chain.request()
        val override = backendOverride()
        if (override == null || !request.url.host.endsWith(".example")) {
            chain.proceed(request)
        } else {
            val url = request.url.newBuilder()
                .scheme(override.scheme)
                .host(override.host)
                .port(override.port)
                .build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }

    /** A fresh builder with the app's DNS, timeouts and backend URL setting. */
    fun getBaseClientBuilder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .dns(Ipv4FirstDns)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(backendUrlInterceptor)

    /** General client: YouTube extraction, subtitles, downloads done through the NewPipe adapter. */
    val okHttpClient: OkHttpClient by lazy { getBaseClientBuilder().build() }

    /** Manifest checks when an addon is added: a short deadline so a dead addon fails quickly. */
    val manifestGateClient: OkHttpClient by lazy {
        getBaseClientBuilder().callTimeout(10, TimeUnit.SECONDS).build()
    }

    /** Registration diagnostics and the connectivity probe; carries no auth interceptor. */
    val diagnosticsClient: OkHttpClient by lazy {
        getBaseClientBuilder().callTimeout(20, TimeUnit.SECONDS).build()
    }

    /** APK downloads: no read deadline for large bodies. */
    val downloadClient: OkHttpClient by lazy {
        getBaseClientBuilder().readTimeout(0, TimeUnit.SECONDS).build()
    }

    /** Media fetches by ExoPlayer. */
    val exoPlayerHttpClient: OkHttpClient by lazy { getBaseClientBuilder().build() }

    /** HEAD requests that read a stream's Content-Length. */
    val streamProbeClient: OkHttpClient by lazy {
        getBaseClientBuilder().callTimeout(5, TimeUnit.SECONDS).build()
    }
}
