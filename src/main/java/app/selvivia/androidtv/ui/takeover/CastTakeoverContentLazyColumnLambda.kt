/*
 * Fills a lazy list with one item per section of the cast takeover. It builds the list of section
 * indexes and hands it, with all the captured focus, tab, scope and card state, to the item
 * content object. That content is then registered with LazyListScope.items.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.CoroutineScope

class CastTakeoverContentLazyColumnLambda(
    val sectionCount: Int,
    val requesters: List<FocusRequester>,
    val selectedScope: Int,
    val selectedTab: Int,
    val tabRequesters: List<FocusRequester>,
    val scope: CoroutineScope,
    val cards: List<CreditCard>,
    val gridState: LazyGridState,
    val cardRequesters: List<FocusRequester>,
    val onSelect: (CreditCard) -> Unit,
    val tabs: List<*>,
    val tabState: MutableState<Int>,
    val scopes: List<*>,
) : Function1<LazyListScope, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(lazyListScope: LazyListScope) {
        // Sections are just their own indexes: with sectionCount 3 the list is [0, 1, 2]. A
        // sectionCount of zero or less leaves it empty, so no items are added.
        val sections = ArrayList<Int>(sectionCount)
        for (index in 0 until sectionCount) {
            sections.add(index)
        }
        val itemContent =
            `CastTakeoverContentKt$CastTakeoverContent$lambda$23$0$2$1$0$$inlined$itemsIndexed$default$3`(
                sections,
                requesters,
                selectedScope,
                selectedTab,
                tabRequesters,
                sectionCount,
                scope,
                cards,
                gridState,
                cardRequesters,
                onSelect,
                tabs,
                tabState,
                scopes,
            )
        // Each item is keyed by its section index, which stays unique because the list holds each
        // of 0 until sectionCount once. Every item shares a null content type.
        lazyListScope.items(
            count = sections.size,
            key = { index -> sections[index] },
            contentType = { null },
            itemContent = composableLambdaInstance(2039820996, true, itemContent)
                as @Composable LazyItemScope.(Int) -> Unit,
        )
    }
}
