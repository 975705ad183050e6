package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.animation.core.spring
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.animateScrollBy

/** Scrolls the pane forward by one fixed step. */
internal suspend fun ScrollState.scrollForward() {
    // Moves 160 pixels per call; scrolling stops at the end.
    animateScrollBy(160f, animationSpec = spring())
}
