package app.selvivia.androidtv.ui.components

import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.CoroutineScope

/**
 * Requests the next page when the loaded items are not empty but all of them were
 * removed by the age filter, while more pages are available and none is loading.
 */
internal fun ageFilterNudge(
    hasMoreItems: Boolean,
    isLoadingMore: Boolean,
    filtered: List<*>,
    items: List<*>,
    onLoadMore: (() -> Unit)?,
): suspend CoroutineScope.() -> Unit = {
    if (hasMoreItems && !isLoadingMore && filtered.isEmpty() && items.isNotEmpty()) {
        // With a null callback the nudge only logs; the raw count shows how many items the filter
        // removed.
        AppLog.w(
            "AgeFilter",
            "nudge: empty after filter (raw=${items.size}); requesting next page",
            null,
        )
        // Requesting one page per nudge; if that page is also fully filtered, the conditions hold
        // again.
        onLoadMore?.invoke()
    }
}
