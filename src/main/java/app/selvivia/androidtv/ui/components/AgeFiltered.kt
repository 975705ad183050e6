package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.LocalAgeFilter

/** The [items] whose title ([metaOf]) passes the profile's age filter. */
@Composable
fun <T> rememberAgeFiltered(items: List<T>, metaOf: (T) -> MetaPreview): List<T> {
    val matcher = LocalAgeFilter.current
    return remember(items, matcher) {
        items.filter { item ->
            val meta = metaOf(item)
            matcher.accepts(meta.type.orEmpty(), meta.derivedAge)
        }
    }
}

/**
 * The empty text of a list whose [total] titles were all hidden by the age filter, while no
 * further page may bring visible ones; null otherwise.
 */
@Composable
fun ageFilteredEmptyText(total: Int, visible: Int, isLoadingMore: Boolean = false, hasMoreItems: Boolean = false): String? =
    if (total > 0 && visible == 0 && !isLoadingMore && !hasMoreItems) stringResource(R.string.age_filtered_empty) else null
