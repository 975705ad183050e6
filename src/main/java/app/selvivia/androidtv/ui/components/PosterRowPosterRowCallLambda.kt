/*
 * Holds every argument of a QrCodeKt.PosterRow_fRp682M call, including three change-flag ints and
 * the defaults int. It calls that function again with them whenever it is invoked with a composer.
 * The int passed to invoke is not used; only the stored flags reach the call, after passing
 * through Stack.updateChangedFlags.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.model.ProviderSyncSettings

class PosterRowPosterRowCallLambda(
    private val items: List<Any?>?,
    private val onItemFocused: Function2<Any?, Any?, Any?>?,
    private val onItemSelect: Function1<Any?, Any?>?,
    private val modifier: Modifier?,
    private val title: String?,
    private val cardWidthDp: Float,
    private val isLoading: Boolean,
    private val topFocusRequester: FocusRequester?,
    private val initialFocusIndex: Int,
    private val onItemAction: Function1<Any?, Any?>?,
    private val isLoadingMore: Boolean,
    private val onLoadMore: Function0<Any?>?,
    private val hasMoreItems: Boolean,
    private val isUpcomingRow: Boolean,
    private val contentResetKey: Any?,
    private val bottomFocusRequester: FocusRequester?,
    private val onItemFocusedResolved: Function1<Any?, Any?>?,
    private val isSyncing: Boolean,
    private val emptyMessage: String?,
    private val loadingMessage: String?,
    private val favoriteIds: Set<*>?,
    private val syncSettings: ProviderSyncSettings?,
    private val posterRowAutoFocusFirstItem: Boolean,
    private val rowKey: String?,
    private val onSaveIndex: Function2<Any?, Any?, Any?>?,
    private val resolvedMetaCache: Map<*, *>?,
    private val onCategorySelected: Function1<Any?, Any?>?,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
    private val defaults: Int,
) : Function2<GapComposer, Int, Unit> {
    override fun invoke(composer: GapComposer, intValue: Int) {
        // Only the first flag word gets its lowest bit set before the update. The second and third
        // pass through Stack.updateChangedFlags as stored.
        val updated = Stack.updateChangedFlags(changed or 1)
        val updated1 = Stack.updateChangedFlags(changed1)
        val updated2 = Stack.updateChangedFlags(changed2)
        // Arguments go in the same order as the fields, followed by the composer, the three
        // updated flag words and defaults. A new PosterRow_fRp682M parameter therefore needs a
        // matching field in the same position here.
        QrCodeKt.PosterRow_fRp682M(
            items,
            onItemFocused,
            onItemSelect,
            modifier,
            title,
            cardWidthDp,
            isLoading,
            topFocusRequester,
            initialFocusIndex,
            onItemAction,
            isLoadingMore,
            onLoadMore,
            hasMoreItems,
            isUpcomingRow,
            contentResetKey,
            bottomFocusRequester,
            onItemFocusedResolved,
            isSyncing,
            emptyMessage,
            loadingMessage,
            favoriteIds,
            syncSettings,
            posterRowAutoFocusFirstItem,
            rowKey,
            onSaveIndex,
            resolvedMetaCache,
            onCategorySelected,
            composer,
            updated,
            updated1,
            updated2,
            defaults,
        )
    }
}
