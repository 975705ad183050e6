/*
 * Calls QrCodeKt.EmptyPlaceholderRow_XiNizjQ again with the nine captured values and stored flags
 * whenever it is invoked with a composer. The int passed to invoke plays no part in the call.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.focus.FocusRequester

class PosterRowEmptyPlaceholderLambda(
    private val emptyMessage: String?,
    private val posterWidthDp: Float,
    private val posterHeightDp: Float,
    private val startPadding: Float,
    private val showSkeletonPlaceholders: Boolean,
    private val isSyncing: Boolean,
    private val topFocusRequester: FocusRequester?,
    private val neighborFocusRequester: FocusRequester?,
    private val changedFlags: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, intValue: Int) {
        // The stored flags get their lowest bit set before Stack.updateChangedFlags adjusts them.
        // The result goes in as the row's change flags.
        val updateChangedFlags = Stack.updateChangedFlags(changedFlags or 1)
        QrCodeKt.EmptyPlaceholderRow_XiNizjQ(
            emptyMessage,
            posterWidthDp,
            posterHeightDp,
            startPadding,
            showSkeletonPlaceholders,
            isSyncing,
            topFocusRequester,
            neighborFocusRequester,
            composer,
            updateChangedFlags,
        )
    }
}
