/*
 * Lays out the cast takeover body inside a box that knows its width. It works out how many cards
 * fit in a row and writes that count into the shared book. It then shows one of three states: a
 * centred spinner while loading, an empty-state message when there are no cards, or the card grid
 * built through ProvideTvPivotOffset. Each state has its own replace group, so switching states
 * replaces the previous content instead of reusing it.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.`FlowLayoutKt$$ExternalSyntheticLambda2`
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.components.ProvideTvPivotOffset
import app.selvivia.androidtv.ui.theme.GlassTokens

import kotlin.math.max

class CastTakeoverBoxWithConstraintsLambda(
    val book: CastFocusBook,
    val loading: Boolean,
    val cards: List<CreditCard>,
    val gridState: LazyGridState,
    val cardRequesters: List<FocusRequester>,
    val entryFocus: (CreditCard) -> Unit,
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {
    override fun invoke(
        boxWithConstraintsScope: BoxWithConstraintsScope,
        composer: Composer,
        changed: Int,
    ) {
        // Starts from the caller's change flags. When those flags say nothing about the scope, it
        // asks the composer whether the scope changed and folds the answer in.
        var dirty = changed
        if ((dirty and 6) == 0) {
            dirty = dirty or if (composer.changed(boxWithConstraintsScope)) 4 else 2
        }
        // Runs the body unless the flags allow skipping and the composer agrees; the skip path is
        // skipToGroupEnd in the else branch.
        if (composer.shouldExecute((dirty and 19) != 18, dirty and 1)) {
            // As many cards per row as fit the available width, at least one.
            val columnCount = max(
                1,
                ((boxWithConstraintsScope.maxWidth + CARD_GAP) / (CARD_MIN_WIDTH + CARD_GAP)).toInt(),
            )
            // Stores the count in the shared book on every run, so book always holds the width of
            // the latest layout. For example, with maxWidth 1000 dp, CARD_MIN_WIDTH 150 dp and
            // CARD_GAP 20 dp, the count is 1020 / 170 = 6. Adding one gap to the width allows for
            // the last card having no gap after it.
            book.columns = columnCount
            if (loading) {
                composer.startReplaceGroup(-209831652)
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.secondary)
                }
                composer.endReplaceGroup()
            } else if (cards.isEmpty()) {
                // No cards and not loading: a padded, dimmed message takes the place of the grid.
                composer.startReplaceGroup(2085401847)
                Text(
                    text = stringResource(R.string.details_cast_crew_empty),
                    modifier = Modifier.padding(start = GlassTokens.RowHorizontalPadding, top = 8.dp),
                    color = DimText,
                    style = MaterialTheme.typography.bodyMedium,
                )
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-209797242)
                // The grid content is passed through rememberComposableLambda under a fixed key.
                // It receives the column count, grid state, cards, card requesters, entry callback
                // and book.
                ProvideTvPivotOffset(
                    0f,
                    0.3f,
                    rememberComposableLambda(
                        907076597,
                        true,
                        `FlowLayoutKt$$ExternalSyntheticLambda2`(
                            columnCount,
                            gridState,
                            cards,
                            cardRequesters,
                            entryFocus,
                            book,
                        ),
                        composer,
                        54,
                    ),
                    composer,
                    3504,
                    1,
                )
                composer.endReplaceGroup()
            }
        } else {
            // Nothing relevant changed, so the earlier output of this group is kept as it is.
            composer.skipToGroupEnd()
        }
    }
}
