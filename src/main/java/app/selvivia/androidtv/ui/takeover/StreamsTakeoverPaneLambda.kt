/*
 * Lays out the streams list for the takeover pane in two stages that share one class. With
 * ruleDepth 0, it supplies a TV pivot offset and uses a copy of itself with ruleDepth 1 as the
 * content. That copy builds a full-size LazyColumn whose rows come from a cached
 * StreamsLazyColumnContent. The list data, focus book, lastFocused map and state holder pass
 * unchanged from the outer stage to the inner one and then into the column content.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.selvivia.androidtv.ui.components.TvScrollSpecKt
import okio.internal.EocdRecord

class StreamsTakeoverPaneLambda(
    val listState: LazyListState,
    val list: List<*>,
    val items: List<*>?,
    val itemCount: Int?,
    val label: String?,
    val record: EocdRecord,
    val action: (Any?, Any?) -> Unit,
    val book: StreamsFocusBook,
    val enabled: Boolean,
    val lastFocused: SnapshotStateMap<*, *>,
    val toggleRefreshFocused: MutableState<Any?>,
    val ruleDepth: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        // Variant 0 wraps the list in the pivot offset provider; any other variant draws the list itself.
        when (ruleDepth) {
            0 -> {
                // The body runs unless the two lowest change bits equal 2, the pattern that lets
                // the composer skip: changed = 2 may skip, while changed = 3 must run.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // rememberComposableLambda keeps one lambda under this key and swaps in the
                    // new inner object on each pass, so the provider receives a stable content
                    // parameter. FOCUS_RING_ROOM is given as the pivot offset.
                    TvScrollSpecKt.ProvideTvPivotOffset_AjpBEmI(
                        TakeoverCommonKt.FOCUS_RING_ROOM, 0.0f, Expect_jvmKt.rememberComposableLambda(
                            -1189669148, composer,
                            StreamsTakeoverPaneLambda(
                                listState = listState,
                                list = list,
                                items = items,
                                itemCount = itemCount,
                                label = label,
                                record = record,
                                action = action,
                                book = book,
                                enabled = enabled,
                                lastFocused = lastFocused,
                                toggleRefreshFocused = toggleRefreshFocused,
                                ruleDepth = 1,
                            ),
                        ), composer, 3072, 6,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val start = Arrangement.Start
                    val spacing = Arrangement.spacedBy_0680j_4(StreamsTakeoverContentKt.ROW_GAP)
                    // Start and end padding stay zero. FOCUS_RING_ROOM is left above the first row
                    // and CONTENT_INSET_TOP below the last row, which gives the focused row room
                    // at both ends.
                    val padding = OffsetKt.`PaddingValues_a9UjIt4$default`(
                        0.0f, TakeoverCommonKt.FOCUS_RING_ROOM, 0.0f, TakeoverCommonKt.CONTENT_INSET_TOP, 5
                    )
                    val fillElement = SizeKt.FillWholeMaxSize
                    // lastFocused and toggleRefreshFocused are not keys; the content object holds
                    // them and reads the holder when it runs. listState goes straight to
                    // LazyColumn and needs no key here.
                    val invalid = composer.changed(list) or
                            composer.changed(items) or
                            composer.changed(itemCount) or
                            composer.changed(label) or
                            composer.changed(record) or
                            composer.changed(action) or
                            composer.changedInstance(book) or
                            composer.changed(enabled)
                    var columnContent = composer.rememberedValue()
                    if (invalid || columnContent == Composer.Empty) {
                        // Argument order does not follow the names: this class's list becomes the
                        // content's items, and this class's items becomes the content's selected
                        // list.
                        columnContent = StreamsLazyColumnContent(
                            list,
                            enabled,
                            items,
                            lastFocused,
                            itemCount,
                            label,
                            record,
                            action,
                            book,
                            toggleRefreshFocused,
                        )
                        composer.updateRememberedValue(columnContent)
                    }
                    // The column fills the available size, scrolls through listState, uses the
                    // padding above and spaces rows by ROW_GAP.
                    ChangeList.LazyColumn(
                        fillElement, listState, padding, spacing, null,
                        null, false, null, columnContent as (LazyListIntervalContent) -> Unit, composer,
                        24582, 488,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
