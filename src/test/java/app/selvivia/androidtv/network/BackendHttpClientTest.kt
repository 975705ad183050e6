/*
 * Drives BackendHttpClient against a MockWebServer to pin how each call turns a response into its
 * outcome type. The outcomes are a value on success, an HTTP failure that keeps the raw error
 * body, a parse failure for an unreadable 2xx during registration, and a network failure for a
 * dropped connection. Each test queues its responses, then calls the client, then reads the
 * recorded requests in order. The backend URL property points the base client at the server before
 * start builds the client, and stop clears it.
 */
package app.selvivia.androidtv.network

import app.selvivia.androidtv.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class BackendHttpClientTest {
    private val server = MockWebServer()
    private lateinit var client: BackendHttpClient

    @Before fun start() {
        server.start()
        System.setProperty(NetworkClients.BACKEND_URL_PROPERTY, server.url("/").toString())
        // Built after the property is set, so its backend calls land on this server.
        client = BackendHttpClient(NetworkClients.getBaseClientBuilder().build())
    }

    @After fun stop() {
        System.clearProperty(NetworkClients.BACKEND_URL_PROPERTY)
        server.shutdown()
    }

    /**
     * Every registration test sends this same body.
     */
    private fun request() = DeviceRegisterRequest(platform = "androidtv", appVersion = "0.9.6-beta")

    @Test fun registerDeviceReturnsTheToken() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"token":"t1"}"""))
        assertEquals(RegisterDeviceOutcome.Success("t1"), client.registerDevice(request()))
        val sent = server.takeRequest()
        assertEquals("POST", sent.method)
        assertEquals("/devices/register", sent.path)
        // Only a substring is checked, so field order and any other fields in the body are not
        // pinned.
        assertTrue(sent.body.readUtf8().contains("\"platform\":\"androidtv\""))
    }

    /**
     * The two responses are used in order: the first call gets the 403 and the second gets a 200
     * whose body is not JSON.
     */
    @Test fun registerDeviceSeparatesHttpAndParseFailures() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(403).setBody("""{"detail":"blocked"}"""))
        server.enqueue(MockResponse().setBody("<html>"))
        assertEquals(RegisterDeviceOutcome.HttpFailure(403, """{"detail":"blocked"}"""), client.registerDevice(request()))
        // A parse failure keeps the status, here 200, and the raw body "<html>".
        assertEquals(RegisterDeviceOutcome.ParseFailure(200, "<html>"), client.registerDevice(request()))
    }

    @Test fun registerDeviceReportsADroppedConnectionAsNetworkFailure() = runBlocking {
        // The socket closes before any status line is sent, so the client has no HTTP code to
        // report.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
        assertTrue(client.registerDevice(request()) is RegisterDeviceOutcome.NetworkFailure)
    }

    @Test fun getDeviceInfoSendsTheTokenAndKeepsErrorBodies() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"id":1,"platform":"androidtv","appVersion":"0.9.6-beta","createdAt":"a","lastSeenAt":"b"}"""))
        server.enqueue(MockResponse().setResponseCode(404).setBody("""{"detail":"Not found"}"""))

        val ok = client.getDeviceInfo("tok")
        assertEquals("0.9.6-beta", (ok as ApiResult.Success).data.appVersion)
        // Only the first request is read back. The second call's headers are not checked.
        assertEquals("Bearer tok", server.takeRequest().getHeader("Authorization"))

        val missing = client.getDeviceInfo("tok")
        assertEquals(ApiResult.HttpError("""{"detail":"Not found"}""", 404), missing)
        // The error text is built from the code and the body's detail field: 404 and
        // {"detail":"Not found"} give "HTTP 404: Not found".
        assertEquals("HTTP 404: Not found", apiErrorText((missing as ApiResult.HttpError).body, missing.code))
    }

    @Test fun anUnreadable2xxBodyIsANetworkError() = runBlocking {
        // For getDeviceInfo an empty 200 counts as a network error, while registerDevice reports
        // an unreadable 200 as ParseFailure.
        server.enqueue(MockResponse().setBody(""))
        assertTrue(client.getDeviceInfo("tok") is ApiResult.NetworkError)
    }

    @Test fun aRejectedPinIsNotASuccess() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"valid":false}"""))
        server.enqueue(MockResponse().setBody("""{"valid":true}"""))
        // A 200 whose body says valid is false still comes back as HttpError, so callers cannot
        // mistake a wrong PIN for success.
        assertTrue(client.verifyProfilePin("k1", "1234") is ApiResult.HttpError)
        assertTrue(client.verifyProfilePin("k1", "1234") is ApiResult.Success)
        // The profile key goes into the path: k1 gives /sync/k1/pin/verify.
        assertEquals("/sync/k1/pin/verify", server.takeRequest().path)
    }

    @Test fun updateDeviceIsSentThroughSafeApiCallNoBody() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(204))
        // The call runs inside safeApiCallNoBody, which turns the bodiless 204 into Success(Unit).
        val result = client.safeApiCallNoBody { client.updateDevice("tok", DeviceUpdateRequest(appVersion = "0.9.6-beta")) }
        assertEquals(ApiResult.Success(Unit), result)
        val sent = server.takeRequest()
        assertEquals("PATCH", sent.method)
        assertEquals("/devices/me", sent.path)
    }
}
