package app.selvivia.androidtv.network

/**
 * Call outcome: a payload, an HTTP error code with its body, or a network failure message.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class HttpError(val body: String, val code: Int) : ApiResult<Nothing>()
    data class NetworkError(val message: String) : ApiResult<Nothing>()
}
