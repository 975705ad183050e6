package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlin.coroutines.cancellation.CancellationException
import app.selvivia.androidtv.domain.stremio.Video

internal suspend fun episodesDrawerScrollEffect(
    visible: Boolean,
    allEpisodes: List<Video>,
    episodeListState: LazyListState,
    initialItemIndex: Int,
    lastFocusedEpisodeFocusRequester: FocusRequester,
    fallbackFocusRequester: FocusRequester
) {
    // Nothing is scrolled or focused while the drawer is hidden or has no episodes, not even the
    // fallback box.
    if (!visible || allEpisodes.isEmpty()) return
    // Scroll to pre-computed target index; on error fall back to the
    // top-level content box so the drawer remains controllable.
    try {
        episodeListState.scrollToItem(initialItemIndex)
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        try { fallbackFocusRequester.requestFocus() } catch (_: Exception) {}
        // After a failed scroll the episode row's requester is never tried; focus stays on the
        // fallback box.
        return
    }
    // Then request focus on the episode row.
    // On failure, fall back to the content box so the drawer remains controllable.
    try {
        lastFocusedEpisodeFocusRequester.requestFocus()
    } catch (_: Exception) {
        try { fallbackFocusRequester.requestFocus() } catch (_: Exception) {}
    }
}
