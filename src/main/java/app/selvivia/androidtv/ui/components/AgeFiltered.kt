package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.AgeFilterMatcher
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.UpcomingItem
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.LocalAgeFilter

/** The type and age the profile's age filter judges, read from [subject]; null when it carries none. */
private fun ageFacts(subject: Any?): Pair<String, Int?>? = when (subject) {
    is MetaPreview -> subject.type?.let { it to subject.derivedAge }
    is LibraryItem -> subject.type to subject.derivedAge
    is UpcomingItem -> subject.libraryItem.type to subject.libraryItem.derivedAge
    is Pair<*, *> -> (subject.first as? String)?.let { it to subject.second as? Int }
    else -> null
}

/**
 * [items] the profile's age filter lets through. Each item is judged by what [idOf] gives for it
 * (a preview, a library item, or a type-to-age pair), else by the item itself; items with no type
 * pass. When filtering leaves nothing of a row that has more pages, the next page is asked for.
 */
@Composable
fun <T> rememberAgeFiltered(
    items: List<T>,
    onLoadMore: (() -> Unit)? = null,
    isLoadMoreInFlight: Boolean = false,
    hasMoreItems: Boolean = false,
    idOf: (T) -> Any? = { it },
): List<T> {
    val matcher: AgeFilterMatcher = LocalAgeFilter.current
    val filtered = remember(items, matcher) {
        items.filter { item ->
            val facts = ageFacts(idOf(item)) ?: ageFacts(item)
            facts == null || matcher.accepts(facts.first, facts.second)
        }
    }
    LaunchedEffect(items.size, filtered.size, hasMoreItems, isLoadMoreInFlight) {
        if (items.isNotEmpty() && filtered.isEmpty() && hasMoreItems && !isLoadMoreInFlight) onLoadMore?.invoke()
    }
    return filtered
}

/** The row's empty text when the age filter hid every loaded item and no more are coming; else null. */
@Composable
fun ageFilteredEmptyText(
    totalCount: Int,
    shownCount: Int,
    isLoadingMore: Boolean = false,
    hasMoreItems: Boolean = false,
): String? =
    if (totalCount > 0 && shownCount == 0 && !isLoadingMore && !hasMoreItems) stringResource(R.string.age_filter_all_hidden)
    else null
