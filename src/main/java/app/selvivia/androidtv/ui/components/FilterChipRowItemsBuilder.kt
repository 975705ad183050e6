/*
 * Registers the items of a lazy list: one item per element of items, each with a key and a content
 * type derived from that element, followed by an optional extra item with a fixed key. Two public
 * constructors fix the variant and pack their arguments into the same private fields, and invoke
 * casts those fields back, so in the stream variant fields such as vector, dp or onSelect carry a
 * key set, a list state or a focus book. FilterChipRowContent remembers a chip-variant builder and
 * passes it to LazyRow, which calls invoke to obtain the list content.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda5`
import androidx.compose.ui.unit.Dp

import app.selvivia.androidtv.ui.screens.board.`BoardScreenKt$$ExternalSyntheticLambda4`
import app.selvivia.androidtv.ui.takeover.StreamsFocusBook
import app.selvivia.androidtv.ui.takeover.`StreamsTakeoverContentKt$$ExternalSyntheticLambda19`
import app.selvivia.androidtv.ui.takeover.`StreamsTakeoverContentKt$StreamsTakeoverContent$lambda$58$0$2$0$0$$inlined$itemsIndexed$default$3`
import app.selvivia.androidtv.ui.takeover.`TrackSettingsPaneKt$SettingsPane$lambda$10$0$$inlined$itemsIndexed$default$2`

import coil.util.ContinuationCallback

import kotlinx.coroutines.CoroutineScope

import okio.internal.EocdRecord

/**
 * Fills a lazy list: variant 0 builds the chips of a filter row with an optional
 * trailing action chip, variant 1 builds the stream rows with an optional refresh row.
 */
@Suppress("UNCHECKED_CAST")
class FilterChipRowItemsBuilder private constructor(
    private val variant: Int,
    private val items: List<*>,
    private val vector: Any?,
    private val trailingAction: Function0<*>?,
    private val initialFocusIndex: Int,
    private val leftItems: List<*>?,
    private val rightItems: List<*>?,
    private val enabled: Boolean,
    private val focusRequester: FocusRequester?,
    private val onSelect: Any?,
    private val onFocus: Any?,
    private val itemFocusRequester: Any?,
    private val onItemSelected: Any?,
    private val onItemFocused: Any?,
    private val onTrailingClick: Any?,
    private val trailingContent: Any?,
    private val dp: Any?,
    private val focusState: MutableState<*>?,
    private val trailingFocusRequester: Any?
) : Function1<LazyListIntervalContent, Unit> {

    /**
     * Chip-variant constructor; every argument lands in the field of the same name.
     */
    constructor(
        items: List<*>,
        vector: ImageVector?,
        trailingAction: Function0<*>?,
        initialFocusIndex: Int,
        leftItems: List<*>?,
        rightItems: List<*>?,
        enabled: Boolean,
        focusRequester: FocusRequester?,
        onSelect: Function1<*, *>?,
        onFocus: Function1<*, *>?,
        itemFocusRequester: FocusRequester?,
        onItemSelected: Function2<*, *, *>?,
        onItemFocused: Function2<*, *, *>?,
        onTrailingClick: Function0<*>?,
        trailingContent: Function2<*, *, *>?,
        dp: Dp?,
        focusState: MutableState<*>?,
        trailingFocusRequester: FocusRequester?
    ) : this(
        0,
        items,
        vector,
        trailingAction,
        initialFocusIndex,
        leftItems,
        rightItems,
        enabled,
        focusRequester,
        onSelect,
        onFocus,
        itemFocusRequester,
        onItemSelected,
        onItemFocused,
        onTrailingClick,
        trailingContent,
        dp,
        focusState,
        trailingFocusRequester
    )

    /**
     * Stream-variant constructor: refreshAction becomes trailingAction, index becomes
     * initialFocusIndex, keySet goes to vector, primaryMap to onTrailingClick, secondaryMap to
     * itemFocusRequester, focusBook to onSelect, firstState to onFocus, secondState to
     * onItemSelected, indexState to onItemFocused, coroutineScope to trailingContent, columnState
     * to dp and record to trailingFocusRequester; invoke reverses this mapping.
     */
    constructor(
        items: List<*>,
        refreshAction: Function0<*>?,
        leftItems: List<*>?,
        keySet: Set<*>?,
        primaryMap: Map<*, *>?,
        enabled: Boolean,
        secondaryMap: Map<*, *>?,
        index: Int,
        rightItems: List<*>?,
        record: EocdRecord?,
        focusBook: StreamsFocusBook?,
        focusState: MutableState<*>?,
        firstState: MutableState<*>?,
        secondState: MutableState<*>?,
        indexState: ParcelableSnapshotMutableIntState?,
        focusRequester: FocusRequester?,
        coroutineScope: CoroutineScope?,
        columnState: LazyListState?
    ) : this(
        1,
        items,
        keySet,
        refreshAction,
        index,
        leftItems,
        rightItems,
        enabled,
        focusRequester,
        focusBook,
        firstState,
        secondaryMap,
        secondState,
        indexState,
        primaryMap,
        coroutineScope,
        columnState,
        focusState,
        record
    )

    /**
     * Each call appends one items interval of items.size entries and at most one single item after
     * it.
     */
    override fun invoke(listContent: LazyListIntervalContent) {
        when (variant) {
            0 -> {
                val icon = vector as ImageVector?
                val onSelectAction = onSelect as Function1<*, *>?
                val onFocusAction = onFocus as Function1<*, *>?
                val chipFocusRequester = itemFocusRequester as FocusRequester?
                val onItemSelectedAction = onItemSelected as Function2<*, *, *>?
                val onItemFocusedAction = onItemFocused as Function2<*, *, *>?
                val onTrailingClickAction = onTrailingClick as Function0<*>?
                val trailingContentAction = trailingContent as Function2<*, *, *>?
                val chipDp = dp as Dp?
                val trailingRequester = trailingFocusRequester as FocusRequester?
                val keyFactory = `SaversKt$$ExternalSyntheticLambda5`(20)
                // One chip per element: a list of 5 gives 5 chip items, plus the trailing chip
                // when it is added below.
                val count = items.size
                // Keys are produced per element through keyFactory and content types per element
                // through a second lambda, both over the same items list.
                val keys = `EpisodeRowsKt$SeasonsRow$lambda$12$0$0$$inlined$items$default$2`(keyFactory, items, 6)
                val contentTypes = `EpisodeRowsKt$SeasonsRow$lambda$12$0$0$$inlined$items$default$2`(7, items)
                // The per-chip content captures the focus index, leftItems, rightItems, the
                // enabled flag, requesters, selection and focus callbacks, trailing content, dp
                // and focusState; vector, trailingAction and trailingRequester are not passed to
                // it.
                val itemContent = `EpisodeRowsKt$EpisodesRow$lambda$15$0$0$0$$inlined$itemsIndexed$default$3`(
                    items,
                    initialFocusIndex,
                    leftItems,
                    rightItems,
                    enabled,
                    focusRequester,
                    onSelectAction,
                    onFocusAction,
                    chipFocusRequester,
                    onItemSelectedAction,
                    onItemFocusedAction,
                    onTrailingClickAction,
                    trailingContentAction,
                    chipDp,
                    focusState
                )
                // Registers items.size entries; with an empty list only the trailing chip, if any,
                // is added.
                listContent.items(
                    count,
                    keys,
                    contentTypes,
                    ComposableLambdaImpl(2039820996, true, itemContent)
                )
                // The trailing chip needs both an icon and an action.
                if (icon != null && trailingAction != null) {
                    // Built with the trailing-chip constructor: focusRequester and focusState fill
                    // the chip's focus and selected slots, trailingRequester becomes the chip's
                    // own requester and onTrailingClickAction its focus callback, so focusState
                    // must hold a Boolean.
                    val trailingItem = FilterChipRowItemContent(
                        focusRequester,
                        trailingAction,
                        icon,
                        trailingRequester,
                        onTrailingClickAction,
                        focusState
                    )
                    // The fixed key "trailing_action" must differ from every chip key, since
                    // lazy-list keys must be unique; "action" gives it a content type of its own.
                    listContent.item(
                        "trailing_action",
                        "action",
                        ComposableLambdaImpl(-236462008, true, trailingItem)
                    )
                }
            }
            else -> {
                // Stream variant: each field is cast back to the type the second constructor
                // stored in it.
                val keySet = vector as Set<*>?
                val primaryMap = onTrailingClick as Map<*, *>?
                val secondaryMap = itemFocusRequester as Map<*, *>?
                val record = trailingFocusRequester as EocdRecord?
                val focusBook = onSelect as StreamsFocusBook?
                val firstState = onFocus as MutableState<*>?
                val secondState = onItemSelected as MutableState<*>?
                val indexState = onItemFocused as ParcelableSnapshotMutableIntState?
                val coroutineScope = trailingContent as CoroutineScope?
                val columnState = dp as LazyListState?
                val keyFactory = `BoardScreenKt$$ExternalSyntheticLambda4`(28, 0.toByte())
                // One stream row per element of items.
                val count = items.size
                val keys = ContinuationCallback(keyFactory, 18, items)
                val contentTypes =
                    `TrackSettingsPaneKt$SettingsPane$lambda$10$0$$inlined$itemsIndexed$default$2`(10, items)
                // items is passed twice, and trailingAction, the refresh action, is also given to
                // every row.
                val itemContent =
                    `StreamsTakeoverContentKt$StreamsTakeoverContent$lambda$58$0$2$0$0$$inlined$itemsIndexed$default$3`(
                        items,
                        leftItems,
                        keySet,
                        primaryMap,
                        enabled,
                        secondaryMap,
                        initialFocusIndex,
                        rightItems,
                        trailingAction,
                        items,
                        record,
                        focusBook,
                        focusState,
                        firstState,
                        secondState,
                        indexState
                    )
                listContent.items(
                    count,
                    keys,
                    contentTypes,
                    ComposableLambdaImpl(2039820996, true, itemContent)
                )
                // The refresh row is appended after the stream rows only when a refresh action was
                // supplied; without one the list holds just the rows.
                if (trailingAction != null) {
                    val refreshItem = `StreamsTakeoverContentKt$$ExternalSyntheticLambda19`(
                        enabled,
                        record,
                        focusRequester,
                        focusBook,
                        trailingAction,
                        coroutineScope,
                        columnState,
                        items,
                        rightItems,
                        focusState,
                        firstState,
                        secondState
                    )
                    // Keyed "refresh" with no content type given; the key must differ from every
                    // stream-row key.
                    listContent.item(
                        "refresh",
                        content = ComposableLambdaImpl(-1755984358, true, refreshItem)
                    )
                }
            }
        }
    }
}
