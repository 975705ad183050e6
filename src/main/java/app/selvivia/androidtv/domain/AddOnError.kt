package app.selvivia.androidtv.domain

import androidx.annotation.StringRes
import app.selvivia.androidtv.R

sealed class AddOnError {
    /** No real HTTP body or network exception; the message comes from a string resource. */
    data class AppError(
        @StringRes val messageRes: Int
    ) : AddOnError() {
        override val technicalDetails: String? = null
    }

    data class HttpError(val code: Int) : AddOnError() {
        /**
         * Only the status code is kept, e.g. 404 gives "HTTP 404".
         */
        override val technicalDetails: String = "HTTP $code"
    }

    data class NetworkError(val cause: String?) : AddOnError() {
        override val technicalDetails: String? = cause
    }

    /**
     * Null for AppError, and for NetworkError when no cause exists.
     */
    abstract val technicalDetails: String?

    companion object {
        /** A meta route whose item the addon answered without (no person under that id). */
        val META_NOT_FOUND: AddOnError = AppError(R.string.error_person_not_found)
    }
}
