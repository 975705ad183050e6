/*
 * Lays out the board screen's scrolling list in Compose. One variant places a lazy column below a
 * fixed top band, and the other wraps a new instance of this class in a pivot-offset provider. The
 * composer and the change flags arrive as the two invoke arguments, and both variants skip their
 * work when the composer declines to execute. The list variant caches two values in the composer's
 * remembered slots, in this order: a focus-change callback keyed on the controller, then the list
 * content builder keyed on a long set of inputs. The states hoverState, pressState, focusedIndex,
 * anchorState and scrollIndex are handed to those cached callbacks but are never compared, so a
 * replaced instance is not picked up until some compared key changes.
 */
package app.selvivia.androidtv.ui.screens.board

import android.content.Context
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LibraryViewModel
import app.selvivia.androidtv.ui.WatchlistActions
import app.selvivia.androidtv.ui.SelviViaAppLambda36
import app.selvivia.androidtv.ui.components.TvScrollSpecKt
import app.selvivia.androidtv.ui.focus.HorizontalGlideController
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel

/**
 * Composable content of the board screen. Variant 0 lays out the board's
 * lazy column; any other variant wraps variant 0 in the TV pivot offset
 * provider.
 */
class BoardScreenLambda1(
    val hasChipBand: Boolean,
    val controller: HorizontalGlideController,
    val listState: LazyListState,
    val items: kotlin.collections.List<*>,
    val extraItems: kotlin.collections.List<*>,
    val selectionState: State<*>,
    val profile: Profile,
    val libraryModel: LibraryViewModel,
    val stateA: State<*>,
    val stateB: State<*>,
    val stateC: State<*>,
    val stateD: State<*>,
    val stateE: State<*>,
    val stateF: State<*>,
    val stateG: State<*>,
    val stateH: State<*>,
    val focusRequester: FocusRequester,
    val settingsModel: SettingsViewModel,
    val boardModel: BoardViewModel,
    val focusKey: HubFocusKey,
    val focusModel: FocusStateViewModel,
    val index: Int?,
    val envelope: BoardEnvelope,
    val onFocus: Function1<*, *>,
    val onItem: Function3<*, *, *, *>,
    val stateI: State<*>,
    val stateJ: State<*>,
    val showBadges: Boolean,
    val labels: Map<*, *>,
    val context: Context,
    val watchlistActions: WatchlistActions,
    val title: kotlin.String,
    val onAction: Function3<*, *, *, *>,
    val focusPending: MutableState<kotlin.Boolean?>,
    val hoverState: MutableState<kotlin.Boolean>,
    val pressState: MutableState<kotlin.Boolean>,
    val focusedIndex: ParcelableSnapshotMutableIntState,
    val anchorState: MutableState<(() -> Unit)?>,
    val scrollIndex: ParcelableSnapshotMutableIntState,
    val classId: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * classId selects the branch. p1 must be a GapComposer and p2 an Int, because both are cast
     * without a check and a wrong type throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST", "USELESS_CAST")
    public override fun invoke(p1: Any?, p2: Any?): Any? = when (classId) {
        0 -> {
            val composer = p1 as GapComposer
            val flags = p2 as Int
            // The low two bits of flags are split into the two arguments. For example, flags 2
            // gives 0 and false, while flags 3 gives 1 and true. When the composer declines, the
            // else branch skips the group.
            if (composer.shouldExecute(
                    flags and 1,
                    (flags and 3) != 2,
                )
            ) {
                // Adds 250 dp of scrollable space after the last item, so the final rows can be
                // scrolled up away from the bottom edge.
                val contentPadding = PaddingValues(bottom = 250.dp)
                // The list is aligned to the top start of the enclosing box and pushed down 245
                // dp, or a further CHIP_BAND_HEIGHT when the chip band is shown. Clipping comes
                // after the padding, so items scrolled upward are not drawn into the band area
                // above the list.
                val modifier = with(BoxScopeInstance) { Modifier.align(Alignment.TopStart) }
                    .padding(
                        top = if (hasChipBand) {
                            245.dp + CHIP_BAND_HEIGHT
                        } else {
                            245.dp
                        },
                    )
                    .fillMaxWidth()
                    .clipToBounds()
                // The focus callback is rebuilt only when the controller changes or the slot is
                // still empty. hoverState and pressState are captured but are not keys.
                val controllerChanged = composer.changed(controller)
                var focusCallback = composer.rememberedValue()
                if (controllerChanged || focusCallback === Composer.Empty) {
                    focusCallback = SelviViaAppLambda36(controller, hoverState, pressState, 22)
                    composer.updateRememberedValue(focusCallback)
                }
                // The remembered value must be usable as a (FocusState) -> Unit, because the cast
                // here is unchecked at the call site.
                val listModifier = modifier.onFocusChanged(focusCallback as (FocusState) -> Unit)
                // The list content is rebuilt only when one of its captured inputs changed.
                var contentChanged = composer.changed(items)
                contentChanged = contentChanged or composer.changed(extraItems)
                contentChanged = contentChanged or composer.changed(selectionState)
                contentChanged = contentChanged or composer.changed(profile)
                // Instance checks compare by identity, not equals. A view model, focus key,
                // envelope or context that is equal but newly created still forces the content to
                // be rebuilt.
                contentChanged = contentChanged or composer.changedInstance(libraryModel)
                contentChanged = contentChanged or composer.changed(stateA)
                contentChanged = contentChanged or composer.changed(stateB)
                contentChanged = contentChanged or composer.changed(stateC)
                contentChanged = contentChanged or composer.changed(stateD)
                contentChanged = contentChanged or composer.changed(stateE)
                contentChanged = contentChanged or composer.changed(stateF)
                contentChanged = contentChanged or composer.changed(stateG)
                contentChanged = contentChanged or composer.changed(stateH)
                contentChanged = contentChanged or composer.changed(focusRequester)
                contentChanged = contentChanged or composer.changedInstance(settingsModel)
                contentChanged = contentChanged or composer.changedInstance(boardModel)
                contentChanged = contentChanged or composer.changedInstance(focusKey)
                contentChanged = contentChanged or composer.changedInstance(focusModel)
                // index is nullable, so a change between null and a number also counts as a
                // change.
                contentChanged = contentChanged or composer.changed(index)
                contentChanged = contentChanged or composer.changedInstance(envelope)
                contentChanged = contentChanged or composer.changed(onFocus)
                contentChanged = contentChanged or composer.changed(onItem)
                contentChanged = contentChanged or composer.changed(stateI)
                contentChanged = contentChanged or composer.changed(stateJ)
                contentChanged = contentChanged or composer.changed(showBadges)
                contentChanged = contentChanged or composer.changed(labels)
                contentChanged = contentChanged or composer.changedInstance(context)
                contentChanged = contentChanged or composer.changed(watchlistActions)
                contentChanged = contentChanged or composer.changed(title)
                contentChanged = contentChanged or composer.changed(onAction)
                // focusPending is compared here, but focusedIndex, anchorState and scrollIndex are
                // passed into the content without being compared.
                contentChanged = contentChanged or composer.changed(focusPending)
                // This reads the slot right after the focus callback's slot. Adding or reordering
                // remembered values above this point would shift which cached object is read here.
                var content = composer.rememberedValue()
                if (contentChanged || content === Composer.Empty) {
                    // The arguments are positional, and their order differs from this class's
                    // fields. For example, stateD comes before boardModel, and focusedIndex
                    // follows onAction. Any edit must keep the order the receiving constructor
                    // expects.
                    content = BoardScreenLambda3(
                        items,
                        extraItems,
                        profile,
                        libraryModel,
                        focusRequester,
                        settingsModel,
                        stateD,
                        boardModel,
                        focusKey,
                        focusModel,
                        index,
                        envelope,
                        onFocus,
                        onItem,
                        showBadges,
                        title,
                        onAction,
                        focusedIndex,
                        selectionState,
                        stateA,
                        stateB,
                        stateC,
                        stateE,
                        stateF,
                        stateG,
                        stateH,
                        anchorState,
                        stateI,
                        stateJ,
                        scrollIndex,
                        labels,
                        context,
                        watchlistActions,
                        focusPending,
                    )
                    composer.updateRememberedValue(content)
                }
                // The cached content builder becomes the column's item block. listState is shared
                // with the caller, so scroll position survives recomposition of this block.
                ChangeList.LazyColumn(
                    listModifier,
                    listState,
                    contentPadding,
                    null,
                    null,
                    null,
                    false,
                    null,
                    content as Function1<*, *>,
                    composer,
                    12583296,
                    376,
                )
            } else {
                // Nothing is emitted again, and the previously composed output of this group is
                // kept.
                composer.skipToGroupEnd()
            }
            // The Unit result satisfies the Function2 contract. Callers use this object only for
            // its effect on the composer.
            Unit
        }
        else -> {
            val composer = p1 as GapComposer
            val flags = p2 as Int
            if (composer.shouldExecute(
                    flags and 1,
                    (flags and 3) != 2,
                )
            ) {
                // A new variant-0 instance with the same captured values is built on every run.
                // rememberComposableLambda keeps one lambda per key in this group and updates its
                // block, so the provider's content always runs with the current values.
                TvScrollSpecKt.ProvideTvPivotOffset_AjpBEmI(
                    48,
                    0f,
                    Expect_jvmKt.rememberComposableLambda(
                        -413017024,
                        composer,
                        BoardScreenLambda1(
                            hasChipBand,
                            controller,
                            listState,
                            items,
                            extraItems,
                            selectionState,
                            profile,
                            libraryModel,
                            stateA,
                            stateB,
                            stateC,
                            stateD,
                            stateE,
                            stateF,
                            stateG,
                            stateH,
                            focusRequester,
                            settingsModel,
                            boardModel,
                            focusKey,
                            focusModel,
                            index,
                            envelope,
                            onFocus,
                            onItem,
                            stateI,
                            stateJ,
                            showBadges,
                            labels,
                            context,
                            watchlistActions,
                            title,
                            onAction,
                            focusPending,
                            hoverState,
                            pressState,
                            focusedIndex,
                            anchorState,
                            scrollIndex,
                            0,
                        ),
                    ),
                    composer,
                    3078,
                    6,
                )
            } else {
                // When the composer declines, this skips the provider and the inner list together.
                composer.skipToGroupEnd()
            }
            Unit
        }
    }
}
