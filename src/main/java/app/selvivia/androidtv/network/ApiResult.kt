package app.selvivia.androidtv.network

/**
 * Call outcome: a payload, an HTTP error code with its body, or a network failure message.
 */
sealed class ApiResult {
    data class Success(val data: Any?) : ApiResult()
    data class HttpError(val code: Int, val body: String) : ApiResult()
    data class NetworkError(val message: String) : ApiResult()
}
