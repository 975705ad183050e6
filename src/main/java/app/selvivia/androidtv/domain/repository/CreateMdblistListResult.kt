package app.selvivia.androidtv.domain.repository

import app.selvivia.androidtv.domain.model.Watchlist

/** Outcome of creating an MDBList list. */
sealed class CreateMdblistListResult {
    data class Success(val watchlist: Watchlist) : CreateMdblistListResult()

    /** The per-user list limit was reached. */
    data class LimitExceeded(val limit: Int?) : CreateMdblistListResult()

    /**
     * Holds an error code rather than a message, unlike CreateTraktListResult.Error.
     */
    data class Error(val code: String) : CreateMdblistListResult()
}
