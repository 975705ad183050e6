/*
 * Renders the single empty-state poster card inside a lazy row item. The lazy list invokes it with
 * the item scope, the composer and change flags. It builds a modifier from an optional
 * focusRequester for the top requester and optional focusProperties tied to the neighbor
 * requester. It then hands the message, width, card requester and syncing flag to
 * HubRowKt.EmptyStatePosterCard_AFY4PWA.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester

class PosterRowEmptyCardItemLambda(
    private val topFocusRequester: FocusRequester?,
    private val neighborFocusRequester: FocusRequester?,
    private val emptyMessage: String?,
    private val posterWidthDp: Float,
    private val cardFocusRequester: FocusRequester?,
    private val isSyncing: Boolean,
) : Function3<LazyItemScopeImpl, GapComposer, Int, Unit> {
    override fun invoke(lazyItemScopeImpl: LazyItemScopeImpl, composer: GapComposer, intValue: Int) {
        // When the composer reports the body may be skipped, the else branch jumps to the group
        // end and the card keeps its previous output.
        if (composer.shouldExecute(intValue and 1, intValue and 17 != 16)) {
            var modifier: Modifier = Modifier
            val requestedModifier =
                if (topFocusRequester != null) modifier.focusRequester(topFocusRequester) else modifier
            if (neighborFocusRequester != null) {
                composer.startReplaceGroup(1215331704)
                val changed = composer.changed(neighborFocusRequester)
                var properties = composer.rememberedValue()
                // The properties block is rebuilt only when the neighbor requester differs from
                // the remembered one or nothing is stored yet. Otherwise the stored block is
                // reused across recompositions.
                if (changed || properties == Composer.Empty) {
                    properties = `PosterCardKt$$ExternalSyntheticLambda0`(neighborFocusRequester, 4)
                    composer.updateRememberedValue(properties)
                }
                @Suppress("UNCHECKED_CAST")
                modifier = modifier.focusProperties(properties as (FocusProperties) -> Unit)
            } else {
                // This empty replace group keeps the group structure balanced, so the single end
                // call below closes a group on either path.
                composer.startReplaceGroup(1215333175)
            }
            composer.end(false)
            // The top focusRequester comes first in the chain and the neighbor focusProperties
            // follow it. With both requesters null, this is just the bare Modifier.
            val modifier2 = requestedModifier.then(modifier)
            HubRowKt.EmptyStatePosterCard_AFY4PWA(
                emptyMessage,
                modifier2,
                posterWidthDp,
                0.0f,
                cardFocusRequester,
                null,
                isSyncing,
                composer,
                24576,
                40,
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
