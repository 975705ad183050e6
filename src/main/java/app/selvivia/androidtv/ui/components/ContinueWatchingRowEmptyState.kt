/*
 * Draws the single card that an empty row shows as one item of a lazy list. The two branches
 * differ only in the text shown and in the number handed to the click wrapper: classId 0 shows the
 * empty watch-history text, and any other value shows the empty upcoming-episodes text. The card
 * width comes from the profile's landscape size setting, read through LocalProfileSettings. The
 * click wrapper is kept in the composer's remembered slot and is rebuilt only when onClick
 * changes.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.stringResource
import androidx.tv.material3.`SurfaceClickableUtilsKt$$ExternalSyntheticLambda1`

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.LocalProfileSettings

/**
 * A small focusable empty-state card shown when the row has no items.
 */
class ContinueWatchingRowEmptyState(
    val rowFocusRequester: FocusRequester?,
    val cardFocusRequester: FocusRequester?,
    val onClick: () -> Unit,
    val classId: Int,
) : Function3<LazyItemScopeImpl, GapComposer, Int, Unit> {

    override fun invoke(
        item: LazyItemScopeImpl,
        composer: GapComposer,
        changed: Int,
    ) {
        when (this.classId) {
            0 -> {
                // The low bit of changed and the 0x11 mask test together decide whether this pass
                // runs. Otherwise skipToGroupEnd keeps the card that was composed last time.
                if (!composer.shouldExecute((changed and 1), ((changed and 0x11) != 16))) {
                    composer.skipToGroupEnd()
                } else {
                    val emptyBody = stringResource(R.string.library_empty_watch_history, composer)
                    // LandscapeSize.fromId maps the profile's stored landscapeSize id to a size,
                    // and its widthDp becomes the card width. Because the setting is read through
                    // consume, a profile change reaches this card on the next pass.
                    val widthDp = LandscapeSize.fromId(composer.consume(LocalProfileSettings).landscapeSize).widthDp
                    // The row focus requester is attached only when one is given. With null the
                    // card gets a bare Modifier, and row-level focus requests cannot target it.
                    val cardModifier = this.rowFocusRequester?.let { focusReq ->
                        Modifier.focusRequester(focusReq)
                    } ?: Modifier
                    // composer.changed(onClick) is true when a different onClick arrives, and
                    // Composer.Empty marks the first pass. A new wrapper is stored only in those
                    // two cases; in every other case the same instance is passed to the card.
                    val currentOnClick = composer.changed(this.onClick)
                    var action = composer.rememberedValue()
                    if (currentOnClick || action === Composer.Empty) {
                        action = `SurfaceClickableUtilsKt$$ExternalSyntheticLambda1`(this.onClick, 5)
                        composer.updateRememberedValue(action)
                    }
                    EmptyStatePosterCard(
                        emptyBody,
                        cardModifier,
                        widthDp,
                        1.7777778.toFloat(),
                        this.cardFocusRequester,
                        action as () -> Unit,
                        false,
                        composer,
                        0x6c00,
                        0x40,
                    )
                }
            }

            else -> {
                // Same flow as the branch above; only the string resource and the wrapper's number
                // differ.
                if (!composer.shouldExecute((changed and 1), ((changed and 0x11) != 16))) {
                    composer.skipToGroupEnd()
                } else {
                    val emptyBody = stringResource(R.string.library_empty_upcoming_episodes, composer)
                    val widthDp = LandscapeSize.fromId(composer.consume(LocalProfileSettings).landscapeSize).widthDp
                    val cardModifier = this.rowFocusRequester?.let { focusReq ->
                        Modifier.focusRequester(focusReq)
                    } ?: Modifier
                    val currentOnClick = composer.changed(this.onClick)
                    var action = composer.rememberedValue()
                    if (currentOnClick || action === Composer.Empty) {
                        action = `SurfaceClickableUtilsKt$$ExternalSyntheticLambda1`(this.onClick, 9)
                        composer.updateRememberedValue(action)
                    }
                    EmptyStatePosterCard(
                        emptyBody,
                        cardModifier,
                        widthDp,
                        1.7777778.toFloat(),
                        this.cardFocusRequester,
                        action as () -> Unit,
                        false,
                        composer,
                        0x6c00,
                        0x40,
                    )
                }
            }
        }
    }
}
