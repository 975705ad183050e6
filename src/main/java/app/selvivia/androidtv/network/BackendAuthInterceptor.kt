/*
 * OkHttp interceptor that adds a profile-key header and a bearer token to backend requests. Both
 * values are read from state flows on every request, so each call uses the current values. Paths
 * in UNAUTHENTICATED_PATHS pass through unchanged, and a header the caller has already set is
 * never replaced.
 */
package app.selvivia.androidtv.network

import okhttp3.Interceptor
import okhttp3.Response

class BackendAuthInterceptor(
    private val tokenState: kotlinx.coroutines.flow.StateFlow<String?>,
    private val profileKeyState: kotlinx.coroutines.flow.StateFlow<String?>
) : Interceptor {
    companion object {
        val UNAUTHENTICATED_PATHS = setOf(
            "/devices/register",
            "/diagnostics/registration-failure"
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Requests to other hosts get neither header, so the token is only sent to the backend.
        if (!NetworkClients.isBackendUrl(originalRequest.url)) {
            return chain.proceed(originalRequest)
        }
        val encodedPath = originalRequest.url.encodedPath
        // The match is by prefix on the path alone, so "/devices/register/extra" also goes through
        // without headers.
        if (UNAUTHENTICATED_PATHS.any { encodedPath.startsWith(it) }) {
            return chain.proceed(originalRequest)
        }
        val profileKey = profileKeyState.value
        val requestWithProfileKey = if (!profileKey.isNullOrBlank() && originalRequest.header("X-Selvivia-Profile-Key") == null) {
            originalRequest.newBuilder()
                .addHeader("X-Selvivia-Profile-Key", profileKey)
                .build()
        } else {
            originalRequest
        }
        // A caller-supplied Authorization header takes precedence over the stored token, but the
        // profile key is still added.
        if (requestWithProfileKey.header("Authorization") != null) {
            return chain.proceed(requestWithProfileKey)
        }
        val token = tokenState.value
        // With no token, the request still goes out, carrying only the profile key if there is
        // one.
        if (token.isNullOrBlank()) {
            return chain.proceed(requestWithProfileKey)
        }
        val authorizedRequest = requestWithProfileKey.newBuilder()
            .addHeader("Authorization", "Bearer " + token)
            .build()
        return chain.proceed(authorizedRequest)
    }
}
