/*
 * Moves focus into the landing picker when it is open and back to the landing control once it
 * closes. It first waits one frame so that layout info is current. The caller's pickWasOpen flag
 * persists across calls, so focus returns only on the first call after an open. Any focus request
 * that throws is tried once more after 50 ms.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.ui.player.PlayerSettingsCallbacks

import kotlinx.coroutines.delay

@Suppress("LongParameterList")
internal suspend fun focusLandingPane(
    landingPickOpen: Boolean,
    landingOptions: List<String>,
    prefs: PlayerSettingsCallbacks,
    landingListState: LazyListState,
    pickWasOpen: MutableState<Boolean>,
    landingRequesters: List<FocusRequester>,
    requesters: PaneRequesters,
) {
    withFrameNanos { }
    if (landingPickOpen) {
        pickWasOpen.value = true
        // A landing value missing from the options gives -1, which becomes 0; for options [a, b]
        // with landing b, target is 1 and list item 2.
        val target = landingOptions.indexOf(prefs.landing).coerceAtLeast(0)
        // The list has one leading item before the options, hence the offset of 1.
        val landed = landingListState.layoutInfo.visibleItemsInfo.any {
            it.index == target + 1
        }
        if (!landed) {
            // Scrolling and then waiting a frame lets the target item compose, so its requester is
            // attached before focus is asked for.
            landingListState.scrollToItem(target + 1)
            withFrameNanos { }
        }
        // Retry once after a short delay if the requester is not attached yet.
        runCatching { landingRequesters[target].requestFocus() }.onFailure {
            delay(50L)
            runCatching { landingRequesters[target].requestFocus() }
        }
    } else if (pickWasOpen.value) {
        pickWasOpen.value = false
        runCatching { requesters.landing.requestFocus() }.onFailure {
            delay(50L)
            runCatching { requesters.landing.requestFocus() }
        }
    }
}
