/*
 * Several unrelated call sites share this one class. Each constructor stores a kind and up to six
 * captured values in the slots first to sixth, and invoke casts the slots back to the types its
 * kind needs. Kinds 0, 3 and 4 re-invoke a composable. Kind 1 and the else branch emit UI directly
 * under Compose skip flags. Kinds 2, 5 and 6 are event handlers that write state and call view
 * models. Slot meaning depends on kind, so a constructor and its branch must agree on what each
 * slot holds, or invoke throws ClassCastException.
 */
package app.selvivia.androidtv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.`TextFieldCursorKt$$ExternalSyntheticLambda1`
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.Stack
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.`Alignment$Companion`
import androidx.compose.ui.Modifier
import androidx.compose.ui.`Modifier$Companion`
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.node.`ComposeUiNode$Companion`
import androidx.lifecycle.ViewModelKt

import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.FilterChipRowContentLambda
import app.selvivia.androidtv.ui.components.GlassTier
import app.selvivia.androidtv.ui.components.HubRowKt
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.v2.DetailsScreenV2Kt
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsScreenKt
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsUiState
import app.selvivia.androidtv.ui.screens.hub.HubPosterRowsViewModel
import app.selvivia.androidtv.ui.takeover.AudioFocusBook
import app.selvivia.androidtv.ui.takeover.AudioTakeoverContentKt
import app.selvivia.androidtv.ui.takeover.TakeoverCommonKt
import app.selvivia.androidtv.ui.theme.GlassTokens

import coil.`RealImageLoader$execute$3`

import com.caverock.androidsvg.`SVG$Unit$EnumUnboxingLocalUtility`

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.JobKt

import okio.internal.EocdRecord

/**
 * Shared two-argument lambda; [kind] selects which call site this instance serves and
 * how the six captured values are interpreted.
 */
class SelviViaAppComposeLambda : Function2<Any?, Any?, Any?> {
    /**
     * Picks the branch of invoke. Every constructor fixes it except the general one, which takes
     * it as a parameter. Any value outside 0 to 6 runs the else branch, which is the audio track
     * list.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?
    val sixth: Any?
    val fifth: Any?

    constructor(
        state: LazyListState?,
        tracks: List<*>?,
        record: EocdRecord?,
        selection: List<*>?,
        onSelect: Function1<*, *>?,
        book: AudioFocusBook?
    ) {
        // Kind 7 has no branch of its own and runs the else branch. onSelect goes into sixth and
        // book into fifth, which is where that branch reads them.
        kind = 7
        first = state
        second = tracks
        third = record
        fourth = selection
        sixth = onSelect
        fifth = book
    }

    /**
     * p1 and p2 change meaning with kind. For composable kinds they are the composer and the
     * changed flags. Kind 2 gets the focused preview in p1, kind 5 gets the chosen option pair in
     * p2, and kind 6 gets a success flag and a message.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val hub = first as Hub?
                val title = second as String?
                val profile = third as Profile?
                val focusModel = fourth as FocusStateViewModel?
                val content = fifth as Function3<*, *, *, *>?
                val onSelect = sixth as Function1<*, *>?
                val composer = p1 as GapComposer
                // Re-invokes HubScreenSurface with constant flags that include the lowest bit, so
                // the screen recomposes instead of skipping.
                SelviViaAppKt.HubScreenSurface(
                    hub, title, profile, focusModel, content, onSelect, composer,
                    Stack.updateChangedFlags(4097)
                )
            }
            1 -> {
                val text = second as String?
                val content = first as Function2<*, *, *>?
                val onClick = third as Function0<*>?
                val requester = fourth as FocusRequester?
                val state = fifth as MutableState<*>?
                val hint = sixth as String?
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // The body runs only when the flags report a change or a forced pass. Otherwise
                // skipToGroupEnd keeps what the last pass emitted.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val element = SizeKt.FillWholeMaxSize
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(`Alignment$Companion`.TopCenter, false)
                    val keyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, element)
                    val nodeConstructor = `ComposeUiNode$Companion`.Constructor
                    // Node emission must follow this order: start the node group, then create the
                    // node on first composition or reuse the existing one afterwards. Next apply
                    // the policy, locals, key hash and modifier, emit children, and close with
                    // end(true).
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(nodeConstructor)
                    } else {
                        composer.useNode()
                    }
                    Stack.set_impl(composer, policy, `ComposeUiNode$Companion`.SetMeasurePolicy)
                    Stack.set_impl(composer, localMap, `ComposeUiNode$Companion`.SetResolvedCompositionLocals)
                    Stack.set_impl(composer, keyHash, `ComposeUiNode$Companion`.SetCompositeKeyHash)
                    Stack.reconcile_impl(composer, `ComposeUiNode$Companion`.ApplyOnDeactivatedNodeAssertion)
                    Stack.set_impl(composer, modifier, `ComposeUiNode$Companion`.SetModifier)
                    // The panel is fixed to the card width and padded 80 from the top inside the
                    // full-size box, which aligns it top-center.
                    val panelModifier = SizeKt.width_3ABfNKs(
                        OffsetKt.`padding_qDBjuR0$default`(`Modifier$Companion`.`$$INSTANCE`, 0.0f, 80f, 0.0f, 0.0f, 13),
                        GlassTokens.CardWidth
                    )
                    // The chip row content is remembered under a fixed key, so the same lambda
                    // object survives recompositions at this position.
                    val panelContent = Expect_jvmKt.rememberComposableLambda(
                        -341060884, composer,
                        FilterChipRowContentLambda(text, content, onClick, requester, state, hint)
                    )
                    HubRowKt.GlassSurface_x_PqTlM(
                        GlassTier.Minimal, panelModifier, null, false, null, null, null, null,
                        0L, 0L, panelContent, composer, 6, 6, 1020
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Handles focus landing on a similar title. It records section 2 and the preview id in
            // local state, tells the details model, and mirrors both into the focus model so the
            // live state tracks the same item.
            2 -> {
                @Suppress("UNCHECKED_CAST")
                val focusedSection = fifth as MutableState<Any?>
                @Suppress("UNCHECKED_CAST")
                val focusedItemId = sixth as MutableState<Any?>
                val detailsModel = first as DetailsViewModel
                val focusModel = fourth as FocusStateViewModel?
                val contentId = second as String?
                val contentType = third as String?
                val preview = p1 as MetaPreview
                focusedSection.value = 2
                focusedItemId.value = preview.id
                detailsModel.setFocusedSimilarItem(preview)
                FocusStateViewModel.`updateDetailsLiveState$default`(
                    focusModel, contentId, contentType, 2, null, preview.id, 8
                )
            }
            3 -> {
                val items = first as List<*>?
                val modifier = second as Modifier?
                val requester = third as FocusRequester?
                val onSelect = sixth as Function1<*, *>?
                val key = fourth as Key?
                val onBack = fifth as Function0<*>?
                val composer = p1 as GapComposer
                // Re-invokes ExploreList with fixed flags that set the lowest bit. Kind 4 below
                // does the same for ExploreRow with flags of just 1.
                DetailsScreenV2Kt.ExploreList_K4ky1dE(
                    items, modifier, requester, onSelect, key, onBack, composer,
                    Stack.updateChangedFlags(3073)
                )
            }
            4 -> {
                val label = second as String?
                val icon = first as ImageVector?
                val onClick = third as Function0<*>?
                val onFocused = fourth as Function0<*>?
                val modifier = fifth as Modifier?
                val requester = sixth as FocusRequester?
                val composer = p1 as GapComposer
                DetailsScreenV2Kt.ExploreRow(
                    label, icon, onClick, onFocused, modifier, requester, composer,
                    Stack.updateChangedFlags(1)
                )
            }
            // Handles a media type pick on the hub poster rows; p2's first element is the type
            // string. The filter is swapped and the rows reloaded only when the type differs from
            // the current filter, while the rail refocus below runs either way.
            5 -> {
                val model = first as HubPosterRowsViewModel
                val selectedIndex = second as ParcelableSnapshotMutableIntState
                val railItems = third as List<*>?
                val scope = fourth as CoroutineScope?
                val focusedRail = fifth as MutableState<*>?
                val listState = sixth as LazyListState?
                val option = p2 as Pair<*, *>
                val mediaType = option.first as String
                val uiState = model._uiState
                if (mediaType != (uiState.value as HubPosterRowsUiState).mediaTypeFilter) {
                    // Atomically swap in the new media type filter, then reload the rows.
                    do {
                        // compareAndSet fails if another writer changed the state after it was
                        // read. The loop then re-reads and rebuilds the copy until the write lands
                        // on the value it was based on, so no concurrent update is lost.
                        val current = uiState.value
                        val updated = HubPosterRowsUiState.`copy$default`(
                            current as HubPosterRowsUiState, false, null, null, null, 0, mediaType, 31
                        )
                    } while (!uiState.compareAndSet(current, updated))
                    // The reload runs in the view model's scope, so it outlives this composable
                    // and is cancelled together with the view model.
                    JobKt.`launch$default`(
                        ViewModelKt.getViewModelScope(model), null, null,
                        `RealImageLoader$execute$3`(model, mediaType, null, 12), 3
                    )
                }
                // The selected index is read as it stands now, so focus returns to the currently
                // chosen rail item after a filter change.
                HubPosterRowsScreenKt.`HubPosterRowsScreen$focusRailItem`(
                    railItems, scope, focusedRail, listState, selectedIndex.intValue
                )
            }
            // Completion callback that reports success and an optional message; the busy flag is
            // cleared in both cases. On success the surface is hidden, onSuccess runs, and the
            // counter and 1 are passed to the helper.
            6 -> {
                @Suppress("UNCHECKED_CAST")
                val inProgress = third as MutableState<Any?>
                @Suppress("UNCHECKED_CAST")
                val visible = fourth as MutableState<Any?>
                @Suppress("UNCHECKED_CAST")
                val errorMessage = sixth as MutableState<Any?>
                val onSuccess = first as Function0<*>
                val fallbackMessage = second as String?
                val counter = fifth as ParcelableSnapshotMutableIntState?
                val succeeded = p1 as Boolean
                val message = p2 as String?
                inProgress.value = false
                if (succeeded) {
                    visible.value = false
                    onSuccess.invoke()
                    `SVG$Unit$EnumUnboxingLocalUtility`.m(counter, 1)
                } else {
                    // For example, (false, null) shows the fallback text, while (false, "timeout")
                    // shows "timeout".
                    errorMessage.value = message ?: fallbackMessage
                }
            }
            else -> {
                // Audio track list: a full-size LazyColumn with spaced rows, and padding for the
                // focus ring and the top inset. It runs under the same skip check as kind 1.
                val listState = first as LazyListState?
                val tracks = second as List<*>?
                val record = third as EocdRecord?
                val selection = fourth as List<*>?
                val onSelect = sixth as Function1<*, *>?
                val book = fifth as AudioFocusBook?
                val composer = p1 as GapComposer
                val changed = p2 as Int
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val start = Arrangement.Start
                    val spacing = Arrangement.spacedBy_D5KLDUw(AudioTakeoverContentKt.TRACK_ROW_GAP)
                    val padding = OffsetKt.`PaddingValues_a9UjIt4$default`(
                        0.0f, TakeoverCommonKt.FOCUS_RING_ROOM, 0.0f, TakeoverCommonKt.CONTENT_INSET_TOP, 5
                    )
                    val element = SizeKt.FillWholeMaxSize
                    // This uses or rather than ||, so every changed call runs on each pass. Each
                    // call reads its own remembered slot, and short-circuiting would misalign the
                    // slots that follow.
                    val invalid = composer.changedInstance(tracks) or composer.changed(record) or
                        composer.changed(selection) or composer.changed(onSelect) or composer.changedInstance(book)
                    var listContent = composer.rememberedValue()
                    // The list content lambda is rebuilt only when an input changed or nothing has
                    // been remembered yet (Empty marks a fresh slot). Otherwise the stored lambda
                    // is reused, so the LazyColumn gets the same content object.
                    if (invalid || listContent === `Composer$Companion`.Empty) {
                        val lambda = `TextFieldCursorKt$$ExternalSyntheticLambda1`(
                            tracks, record, selection, onSelect, book, 8
                        )
                        composer.updateRememberedValue(lambda)
                        listContent = lambda
                    }
                    ChangeList.LazyColumn(
                        element, listState, padding, spacing, null, null, false, null,
                        listContent as Function1<*, *>, composer, 24582, 488
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }

    /**
     * Holds the values for kind 0. Hub, title, profile, focus model, content and the select
     * callback go in order into first to sixth.
     */
    constructor(
        hub: Hub?,
        title: String?,
        profile: Profile?,
        focusModel: FocusStateViewModel?,
        content: Function3<*, *, *, *>?,
        onSelect: Function1<*, *>?,
        flags: Int
    ) {
        kind = 0
        first = hub
        second = title
        third = profile
        fourth = focusModel
        fifth = content
        sixth = onSelect
    }

    constructor(
        detailsModel: DetailsViewModel?,
        focusModel: FocusStateViewModel?,
        contentId: String?,
        contentType: String?,
        focusedSection: MutableState<*>?,
        focusedItemId: MutableState<*>?
    ) {
        // The focus model goes into fourth, and the two state holders go into fifth and sixth,
        // matching the casts in the kind 2 branch.
        kind = 2
        first = detailsModel
        fourth = focusModel
        second = contentId
        third = contentType
        fifth = focusedSection
        sixth = focusedItemId
    }

    /**
     * General constructor that takes the kind as a parameter. Kinds 5 and 6 have no dedicated
     * constructor and come through here, so the caller must place each value in the slot that
     * branch casts.
     */
    constructor(
        firstValue: Any?,
        secondValue: Any?,
        thirdValue: Any?,
        fourthValue: Any?,
        state: MutableState<*>?,
        sixthValue: Any?,
        kind: Int
    ) {
        this.kind = kind
        first = firstValue
        second = secondValue
        third = thirdValue
        fourth = fourthValue
        fifth = state
        sixth = sixthValue
    }

    constructor(
        label: String?,
        icon: ImageVector?,
        onClick: Function0<*>?,
        onFocused: Function0<*>?,
        modifier: Modifier?,
        requester: FocusRequester?,
        flags: Int
    ) {
        // Icon goes into first and label into second, the reverse of the parameter order, because
        // that is how the kind 4 branch reads them.
        kind = 4
        second = label
        first = icon
        third = onClick
        fourth = onFocused
        fifth = modifier
        sixth = requester
    }

    constructor(
        text: String?,
        content: Function2<*, *, *>?,
        onClick: Function0<*>?,
        requester: FocusRequester?,
        state: MutableState<*>?,
        hint: String?
    ) {
        // The content callback goes into first and the text into second, as the kind 1 branch
        // reads them.
        kind = 1
        second = text
        first = content
        third = onClick
        fourth = requester
        fifth = state
        sixth = hint
    }

    constructor(
        items: List<*>?,
        modifier: Modifier?,
        requester: FocusRequester?,
        onSelect: Function1<*, *>?,
        key: Key?,
        onBack: Function0<*>?,
        flags: Int
    ) {
        // onSelect goes into sixth, key into fourth and onBack into fifth, matching the casts in
        // the kind 3 branch.
        kind = 3
        first = items
        second = modifier
        third = requester
        sixth = onSelect
        fourth = key
        fifth = onBack
    }
}
