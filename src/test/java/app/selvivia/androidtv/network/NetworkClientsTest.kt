/*
 * Checks the host rewriting in the base client builder. A request to the backend host is
 * redirected to the URL in the backend property with its path and query kept, and a request to any
 * other host goes out untouched. Each test sets the property itself before building its client,
 * and stop clears it.
 */
package app.selvivia.androidtv.network

import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class NetworkClientsTest {
    private val server = MockWebServer()

    /**
     * Only the server starts here, because the two tests set different property values.
     */
    @Before fun start() = server.start()

    @After fun stop() {
        System.clearProperty(NetworkClients.BACKEND_URL_PROPERTY)
        server.shutdown()
    }

    @Test fun placeholderBackendHostIsSentToTheConfiguredUrlWithPathAndQuery() {
        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, server.url("/").toString())
        server.enqueue(MockResponse().setBody("ok"))
        val client = NetworkClients.getBaseClientBuilder().build()

        // The request uses https and a named host, yet it reaches the plain local server, so
        // scheme, host and port are all replaced while "/sync/abc?since=5" is kept.
        client.newCall(Request.Builder().url("https://api.tvbackend.example/sync/abc?since=5").build()).execute().use {
            assertEquals("ok", it.body!!.string())
        }
        assertEquals("/sync/abc?since=5", server.takeRequest().path)
    }

    @Test fun otherHostsAreLeftAlone() {
        // The property points somewhere other than the server, so the request below reaches the
        // server only if its own host is left alone.
        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, "http://127.0.0.1:9")
        server.enqueue(MockResponse().setBody("addon"))
        val client = NetworkClients.getBaseClientBuilder().build()

        client.newCall(Request.Builder().url(server.url("/manifest.json")).build()).execute().use {
            assertEquals("addon", it.body!!.string())
        }
        assertEquals("/manifest.json", server.takeRequest().path)
    }
}
