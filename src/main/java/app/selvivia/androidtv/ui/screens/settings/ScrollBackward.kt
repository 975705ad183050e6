package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.animation.core.spring
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy

/** Scrolls the pane backward by one fixed step. */
internal suspend fun ScrollState.scrollBackward() {
    // Moves 160 pixels back per call; scrolling stops at zero.
    animateScrollBy(-160f, animationSpec = spring())
}
