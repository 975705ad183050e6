/*
 * Models the three outcomes of creating a Trakt list as a sealed hierarchy, so an exhaustive when
 * must handle each one.
 */
package app.selvivia.androidtv.domain.repository

import app.selvivia.androidtv.domain.model.Watchlist

/** Outcome of creating a Trakt list. */
sealed class CreateTraktListResult {
    data class Success(val watchlist: Watchlist) : CreateTraktListResult()
    /**
     * The limit and VIP status are both nullable, so either may be unknown.
     */
    data class LimitExceeded(val limit: Int?, val isVip: Boolean?) : CreateTraktListResult()
    data class Error(val message: String) : CreateTraktListResult()
}
