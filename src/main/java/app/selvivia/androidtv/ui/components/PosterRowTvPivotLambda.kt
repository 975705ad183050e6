/*
 * Composable body that wraps a PosterRowLazyRowLambda in a composable lambda remembered in the
 * composer. It passes that lambda, with pivotOffset, to
 * TvScrollSpecKt.ProvideTvPivotOffset_AjpBEmI. Every other constructor argument is forwarded
 * unchanged, so spacing, paddings, list state, items, focus wiring, callbacks, the loading flag
 * and card size all reach the lazy row through this one object.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.focus.FocusRequester

/** Wraps the poster row's lazy row in the TV pivot offset provider. */
class PosterRowTvPivotLambda(
    private val pivotOffset: Float,
    private val itemSpacing: Float,
    private val startPadding: Float,
    private val endPadding: Float,
    private val listState: LazyListState?,
    private val items: List<Any?>,
    private val focusRequesters: List<Any?>?,
    private val hasParentFocus: MutableState<*>?,
    private val resolvedMetaCache: Map<Any?, Any?>?,
    private val lastFocusedIndex: ParcelableSnapshotMutableIntState?,
    private val onItemFocused: Function2<Any?, Any?, Any?>?,
    private val extraItems: List<Any?>?,
    private val extraState: MutableState<*>?,
    private val bottomFocusRequester: FocusRequester?,
    private val onItemSelect: Function1<Any?, Any?>?,
    private val isLoadingMore: Boolean,
    private val cardSize: PosterSize,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, intValue: Int) {
        // When the composer allows skipping, the else branch keeps the previous provider and row
        // output.
        if (composer.shouldExecute(intValue and 1, intValue and 3 != 2)) {
            // The lambda is remembered in the composer at this key. A new PosterRowLazyRowLambda
            // is built from the current values on each pass that runs, so the row's own change
            // checks decide what is rebuilt.
            val content = Expect_jvmKt.rememberComposableLambda(
                -192321794,
                composer,
                PosterRowLazyRowLambda(
                    itemSpacing,
                    startPadding,
                    endPadding,
                    listState,
                    items,
                    focusRequesters,
                    hasParentFocus,
                    resolvedMetaCache,
                    lastFocusedIndex,
                    onItemFocused,
                    extraItems,
                    extraState,
                    bottomFocusRequester,
                    onItemSelect,
                    isLoadingMore,
                    cardSize,
                ),
            )
            // pivotOffset is the only value this class uses itself; the provider receives the
            // content lambda to compose inside it.
            TvScrollSpecKt.ProvideTvPivotOffset_AjpBEmI(pivotOffset, 0.0f, content, composer, 3072, 6)
        } else {
            // Skipping leaves both the provider and the lazy row as they were on the last pass.
            composer.skipToGroupEnd()
        }
    }
}
