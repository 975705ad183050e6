/*
 * Wraps DetailsPaneFloatingHeader as a callable object: the hero meta arrives with each call,
 * while the logo title is fixed at construction, falling back to fallbackText when primaryText is
 * null.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.Composable

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.details.v2.DetailsPaneFloatingHeader

internal class ReviewPaneHeroContent(
    private val primaryText: String?,
    private val fallbackText: String,
) {
    @Composable
    operator fun invoke(paneHero: MetaPreview) {
        DetailsPaneFloatingHeader(
            meta = paneHero,
            titleForLogo = primaryText ?: fallbackText,
        )
    }
}
