/*
 * Composes the horizontal chip row of a filter bar. On each run it derives the spacing and side
 * padding from its captured floats, remembers one FilterChipRowItemsBuilder across recompositions,
 * and hands that builder to ChangeList.LazyRow as the row's content together with the captured
 * list state. The builder is recreated only when one of the compared inputs differs from the last
 * composition, so an unchanged row keeps the same content object. When shouldExecute declines, the
 * row emitted last time is kept as it is.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp

/** Lays out the chips of a filter row in a horizontally scrolling list. */
class FilterChipRowContent(
    private val spacing: Float,
    private val startPadding: Float,
    private val endPadding: Float,
    private val listState: LazyListState?,
    private val items: List<*>,
    private val initialFocusIndex: Int,
    private val leftItems: List<*>?,
    private val rightItems: List<*>?,
    private val enabled: Boolean,
    private val focusRequester: FocusRequester?,
    private val onSelect: Function1<*, *>?,
    private val onFocus: Function1<*, *>?,
    private val itemFocusRequester: FocusRequester?,
    private val onItemSelected: Function2<*, *, *>?,
    private val onItemFocused: Function2<*, *, *>?,
    private val onTrailingClick: Function0<*>?,
    private val trailingContent: Function2<*, *, *>?,
    private val dp: Dp?,
    private val vector: ImageVector?,
    private val onTrailingAction: Function0<*>?,
    private val trailingFocusRequester: FocusRequester?,
    private val focusState: MutableState<*>?
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(
        composer: GapComposer,
        changed: Int,
    ) {
        // The second argument is false only when the low two bits of changed equal 2: changed = 2
        // passes 0 and false, while changed = 3 passes 1 and true.
        if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
            val horizontalArrangement = Arrangement.spacedBy_0680j_4(spacing)
            // Only start and end padding come from the captured values; top and bottom are passed
            // as 0.
            val contentPadding = OffsetKt.`PaddingValues_a9UjIt4$default`(
                startPadding, 0.0f, endPadding, 0.0f, 10
            )
            // The item builder is rebuilt whenever one of its inputs changes.
            val invalid = composer.changedInstance(items) or
                composer.changed(initialFocusIndex) or
                composer.changed(leftItems) or
                composer.changed(rightItems) or
                composer.changed(enabled) or
                // Constant false and null entries still occupy slots, and every check is joined
                // with the non-short-circuit or, so all comparisons run and record their slots in
                // the same order on every composition.
                composer.changed(false) or
                composer.changed(null) or
                composer.changed(false) or
                composer.changed(focusRequester) or
                composer.changed(onSelect) or
                composer.changed(null) or
                composer.changed(onFocus) or
                composer.changed(itemFocusRequester) or
                composer.changed(null) or
                composer.changed(null) or
                composer.changed(onItemSelected) or
                composer.changed(onItemFocused) or
                composer.changed(onTrailingClick) or
                composer.changed(trailingContent) or
                composer.changed(dp) or
                composer.changed(vector) or
                composer.changed(onTrailingAction) or
                composer.changed(trailingFocusRequester)
            // focusState reaches the builder but is not compared above, so a new state object on
            // its own keeps the earlier builder.
            var content = composer.rememberedValue()
            // Empty means nothing has been stored in this slot yet, as on the first composition,
            // so a builder is always made then.
            if (invalid || content === Composer.Companion.Empty) {
                val builder = FilterChipRowItemsBuilder(
                    items,
                    vector,
                    onTrailingAction,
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
                // Stored so the next composition finds this instance in the same slot and LazyRow
                // receives the same content object while the inputs stay equal.
                composer.updateRememberedValue(builder)
                content = builder
            }
            ChangeList.LazyRow(
                null,
                listState,
                contentPadding,
                horizontalArrangement,
                null,
                null,
                false,
                null,
                content as Function1<*, *>,
                composer,
                0,
                489
            )
        } else {
            // Leaves the row emitted last time in place without re-running any of the above.
            composer.skipToGroupEnd()
        }
    }
}
