/*
 * Handles D-pad events for the takeover's season and episode columns, using the focus book to tell
 * which column has focus. While the episode column is focused, the glide controller sees each
 * event first and can consume it. Otherwise only key-down events are handled. The start-edge key
 * moves focus from episodes back to the highlighted season. The end-edge key moves focus from
 * seasons into episodes through EpisodeFocusAction.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.focus.HorizontalGlideController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EpisodeKeyHandler(
    private val book: TakeoverFocusBook,
    private val glide: HorizontalGlideController,
    private val startEdgeKey: Key,
    private val seasons: List<Int>,
    private val highlightedSeason: MutableState<Int?>,
    private val scope: CoroutineScope,
    private val endEdgeKey: Key,
    private val seasonListState: LazyListState,
    private val seasonRequesters: List<FocusRequester>,
    private val allEpisodes: List<Video>,
    private val episodeListState: LazyListState,
    private val episodeRequesters: List<FocusRequester>,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        val nativeKeyEvent = event.nativeKeyEvent
        val inEpisodes = book.focusedColumn == TakeoverColumn.EPISODES
        // The glide controller gets every event type here, key-up included, and only while the
        // episode column is focused; if it consumes the event, no other branch runs.
        if (inEpisodes && glide.onKeyEvent(event)) {
            return true
        }
        // Key-up events the glide controller did not take return false, so other handlers can
        // still see them.
        if (event.type != KeyEventType.KeyDown) {
            return false
        }
        // Held up/down keys are swallowed while the episode column has focus.
        if (inEpisodes &&
            (Key(nativeKeyEvent.keyCode) == Key.DirectionUp || Key(nativeKeyEvent.keyCode) == Key.DirectionDown) &&
            nativeKeyEvent.repeatCount > 0
        ) {
            return true
        }
        val key = Key(nativeKeyEvent.keyCode)
        if (key == startEdgeKey) {
            if (book.focusedColumn == TakeoverColumn.EPISODES) {
                // indexOf gives -1 when no season is highlighted or it is not in the list;
                // coercing to 0 then picks the first season, e.g. highlighted null with seasons
                // [1, 2] gives index 0.
                val seasonIdx = seasons.indexOf(highlightedSeason.value).coerceAtLeast(minimumValue = 0)
                scope.launch {
                    focusSeason(seasons, seasonListState, seasonRequesters, seasonIdx)
                }
            }
            // The start-edge key is consumed even when the seasons column already has focus, so it
            // does nothing there.
            return true
        }
        if (key == endEdgeKey) {
            if (book.focusedColumn == TakeoverColumn.SEASONS) {
                // The action reads book.entryIndex when it runs, so focus lands on the episode
                // SeasonSelectAction last anchored.
                scope.launch(block = EpisodeFocusAction(book, allEpisodes, episodeListState, episodeRequesters))
            }
            // The end-edge key is consumed in either column, but it moves focus only from the
            // seasons column.
            return true
        }
        return false
    }
}
