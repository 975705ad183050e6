package app.selvivia.androidtv.ui.focus

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.text.TextFieldScrollerPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/**
 * Makes a text field's content scrollable along the orientation of [position].
 * Scrolling is enabled only when [enabled] is set and there is content to scroll.
 */
internal class FocusTrampolineScrollModifier(
    private val position: TextFieldScrollerPosition,
    private val enabled: Boolean,
) {
    @Composable
    fun invoke(modifier: Modifier): Modifier {
        // The scroll direction is reversed unless the orientation is horizontal in RTL.
        val layoutDirection = LocalLayoutDirection.current
        val isRtl = layoutDirection == LayoutDirection.Rtl
        val reverseDirection = position.orientation == Orientation.Vertical || !isRtl
        // Lets the ScrollableState built once below always call the current position's
        // onScrollDelta without being recreated.
        val updatedOnScrollDelta = rememberUpdatedState<(Float) -> Float> { delta ->
            position.onScrollDelta(delta)
        }
        val scrollableState = remember {
            ScrollableState { delta -> updatedOnScrollDelta.value.invoke(delta) }
        }
        // Raw deltas bypass the state's scroll scope and go straight to position. Every other
        // member delegates to scrollableState. Rebuilt when position changes.
        val scrollableApi = remember(scrollableState, position) {
            object : ScrollableState by scrollableState {
                override fun dispatchRawDelta(delta: Float): Float {
                    return position.onScrollDelta(delta)
                }
            }
        }
        // Scrolling stays off when maximum is 0, meaning the content fits and there is nothing to
        // scroll.
        return modifier.scrollable(
            scrollableApi,
            position.orientation,
            enabled = enabled && position.maximum != 0f,
            reverseDirection = reverseDirection,
        )
    }
}
