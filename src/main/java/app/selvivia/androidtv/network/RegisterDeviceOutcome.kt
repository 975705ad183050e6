package app.selvivia.androidtv.network

import java.io.IOException

/**
 * Outcome of a device registration request, keeping the failure modes apart.
 */
sealed class RegisterDeviceOutcome {

    /**
     * Only this case carries a token. Being sealed, a `when` over outcomes must handle every
     * subclass.
     */
    data class Success(val token: String) : RegisterDeviceOutcome()

    /** [code] is the HTTP status code and [body] the response body. */
    data class HttpFailure(val code: Int, val body: String) : RegisterDeviceOutcome()

    /** The response body could not be used; [rawBody] is kept as received. */
    data class ParseFailure(val httpCode: Int, val rawBody: String) : RegisterDeviceOutcome()

    /** Transport-layer IO exception. */
    data class NetworkFailure(val throwable: IOException) : RegisterDeviceOutcome()
}
