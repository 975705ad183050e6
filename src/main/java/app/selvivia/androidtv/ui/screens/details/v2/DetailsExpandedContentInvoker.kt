/*
 * Keeps every argument of DetailsExpandedContent, plus the caller's changed bitmask, so the
 * composable can be called again later as a plain (composer, flags) function. Its invoke ignores
 * the flags it receives and builds new ones from the captured mask instead.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.details.ExpandedChipRef
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus

// Re-invokes DetailsExpandedContent with its captured arguments when its group is recomposed.
internal class DetailsExpandedContentInvoker(private val preview: MetaPreview, private val title: String, private val genres: List<String>, private val subtitle: String, private val releaseYear: String, private val runtime: String, private val cast: List<CastMember>, private val enrichment: ExpandedEnrichment?, private val showTrailer: Boolean, private val compact: Boolean, private val entryFocus: TakeoverEntryFocus, private val onBack: () -> Unit, private val chipRef: ExpandedChipRef?, private val onChipClick: (TmdbEntityKind) -> Unit, private val onSeasonClick: ((SeasonMetadata) -> Unit)?, private val onCastClick: ((CastMember) -> Unit)?, private val onPlayClick: ((String) -> Unit)?, private val onTrailerClick: ((String) -> Unit)?, private val modifier: Modifier, private val headline: String, private val changed: Int) : Function2<GapComposer, Int, Unit> {
    /**
     * The flags parameter is unused. Only the captured changed value decides the flags passed on.
     */
    override fun invoke(composer: GapComposer, flags: Int) {
        // Arguments go in constructor order, with the composer inserted before the flags. Bit 0 of
        // changed is set before Stack.updateChangedFlags adjusts the mask.
        DetailsExpandedContent(preview, title, genres, subtitle, releaseYear, runtime, cast, enrichment, showTrailer, compact, entryFocus, onBack, chipRef, onChipClick, onSeasonClick, onCastClick, onPlayClick, onTrailerClick, modifier, headline, composer, Stack.updateChangedFlags(changed or 1))
    }
}
