/*
 * Wraps a ReviewsTakeoverContent call in a function object taking a Composer and change flags. The
 * constructor captures every content argument, and invoke forwards them unchanged together with
 * the Composer it receives.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import app.selvivia.androidtv.network.TitleReview

class ReviewsTakeoverContentLambda(
    private val title: String,
    private val subtitle: String,
    private val reviews: List<TitleReview>,
    private val emptyMessage: String,
    private val hasCards: Boolean,
    private val canvasError: Boolean,
    private val retryLabel: String,
    private val showRetryCell: Boolean,
    private val entryFocus: TakeoverEntryFocus,
    private val onLoadMore: () -> Unit,
    private val onRetry: () -> Unit,
    private val onBack: () -> Unit,
    private val modifier: Modifier,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // The incoming changed value is not passed on; a fixed value run through
        // updateChangedFlags is sent as the call's change flags instead.
        ReviewsTakeoverContent(
            title,
            subtitle,
            reviews,
            emptyMessage,
            hasCards,
            canvasError,
            retryLabel,
            showRetryCell,
            entryFocus,
            onLoadMore,
            onRetry,
            onBack,
            modifier,
            composer,
            updateChangedFlags(134217729),
        )
    }
}
