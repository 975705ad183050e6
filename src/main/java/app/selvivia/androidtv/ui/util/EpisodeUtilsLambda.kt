/*
 * Wraps an integer in a one-argument function whose result depends on `arity`: codes 0–2 return a
 * Boolean match, 3 adds grid items, and higher codes return a copied ProfileSettings with one
 * field set. The argument must have the type its branch casts to, or a ClassCastException is
 * thrown.
 */
package app.selvivia.androidtv.ui.util

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.ui.unit.parseEpisodeId
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.SUBTITLE_OPACITY_RANGE
import app.selvivia.androidtv.domain.model.SUBTITLE_SIZE_RANGE
import app.selvivia.androidtv.domain.model.SUBTITLE_VERTICAL_OFFSET_RANGE
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.components.hubRowLambda

// One function object shared by several small lambdas; `arity` selects which one runs.
class EpisodeUtilsLambda(val value: Int, val arity: Int) : (Any?) -> Any?
{
    override fun invoke(p1: Any?) : Any? =
    when (arity)
    {
        0 -> (p1 as Video).season == value
        1 -> (p1 as SavedCollection).collectionTmdbId == value
        // If parsing yields null, the safe call gives null and the comparison is false.
        2 -> parseEpisodeId(p1 as String)?.season == value
        // For example, value 3 adds 12 items.
        3 ->
        {
            (p1 as LazyGridScope).items(
                count = value * 4,
                itemContent = hubRowLambda
            )
        }
        4 -> (p1 as ProfileSettings).copy(subtitleSize = value.coerceIn(SUBTITLE_SIZE_RANGE))
        5 -> (p1 as ProfileSettings).copy(impactAmount = value.coerceIn(0, 10))
        // Values are clamped first, so value 75 stores 60.
        6 -> (p1 as ProfileSettings).copy(nextEpisodeThresholdPercent = value.coerceIn(0, 60))
        7 -> (p1 as ProfileSettings).copy(subtitleBackgroundOpacity = value.coerceIn(SUBTITLE_OPACITY_RANGE))
        8 -> (p1 as ProfileSettings).copy(impactMaxYRotation = value.coerceIn(0, 10))
        9 -> (p1 as ProfileSettings).copy(subtitleVerticalOffset = value.coerceIn(SUBTITLE_VERTICAL_OFFSET_RANGE))
        10 -> (p1 as ProfileSettings).copy(nextCardTimerThreshold = value.coerceIn(0, 100))
        11 -> (p1 as ProfileSettings).copy(autoplayTimeoutSeconds = value)
        12 -> (p1 as ProfileSettings).copy(hdrHlgParametersTone = value.coerceIn(0, 100))
        else -> (p1 as ProfileSettings).copy(nextEpisodeThresholdFixed = value.coerceIn(0, 120))
    }
}
