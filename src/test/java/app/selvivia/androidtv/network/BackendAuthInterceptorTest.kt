/*
 * Checks that BackendAuthInterceptor, added to the base client builder, puts the token and profile
 * key from its two state flows on a backend call and leaves both headers off the device
 * registration call. The backend hosts used here reach the MockWebServer named in the backend URL
 * property. start sets that property, and stop clears it before shutting the server down.
 */
package app.selvivia.androidtv.network

import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class BackendAuthInterceptorTest {
    /**
     * Each test instance gets its own server, so queued responses and recorded requests never
     * cross between tests.
     */
    private val server = MockWebServer()

    @Before fun start() {
        server.start()
        // The property is in place before the test body builds its client.
        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, server.url("/").toString())
    }

    @After fun stop() {
        System.clearProperty(NetworkClients.BACKEND_URL_PROPERTY)
        server.shutdown()
    }

    @Test fun backendCallsGetTokenAndProfileExceptRegistration() {
        // Built the way TvAppContainer builds the backend client.
        val client = NetworkClients.getBaseClientBuilder()
            .addInterceptor(BackendAuthInterceptor(MutableStateFlow("tok"), MutableStateFlow("p1")))
            .build()
        // One response for each of the two calls; the server answers them in the order they
        // arrive.
        repeat(2) { server.enqueue(MockResponse()) }

        client.newCall(Request.Builder().url("https://api.service.example/search/instant?q=a").build()).execute().close()
        client.newCall(Request.Builder().url("https://api.backend.example/devices/register").post(ByteArray(0).toRequestBody()).build()).execute().close()

        // takeRequest returns requests in arrival order, so the first one is the search call.
        val search = server.takeRequest()
        assertEquals("Bearer tok", search.getHeader("Authorization"))
        assertEquals("p1", search.getHeader("X-Selvivia-Profile-Key"))
        val register = server.takeRequest()
        // Registration goes out bare even though the interceptor holds both values.
        assertNull(register.getHeader("Authorization"))
        assertNull(register.getHeader("X-Selvivia-Profile-Key"))
    }
}
