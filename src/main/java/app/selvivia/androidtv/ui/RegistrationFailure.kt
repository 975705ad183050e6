package app.selvivia.androidtv.ui

/**
 * Structured view of why registration failed.
 */
sealed class RegistrationFailure {
    /**
     * Backend reached but rejected the request.
     */
    data class BackendError(
        val statusCode: Int,
        val responseBody: String,
        val parseFailure: Boolean,
        val diagnosticSubmitted: Boolean,
        val reportId: String,
    ) : RegistrationFailure()

    /**
     * Transport-layer failure: the exception class and message, plus those of the root cause.
     */
    data class BackendUnreachable(
        val exceptionClass: String,
        val message: String,
        val rootCauseClass: String?,
        val rootCauseMessage: String?,
        val reportId: String,
        val diagnosticSubmitted: Boolean?,
    ) : RegistrationFailure()

    /** Network is unavailable entirely. */
    data object NoNetwork : RegistrationFailure()
}
