/*
 * Builds a key-event lambda for the details screen's two edge keys. It returns true to consume an
 * event and false to let it pass on. A focus move through FocusManager is always tried first, and
 * only a failed move falls through to opening the drawer or expanding the card. The lane opener is
 * read from its state at key-press time, not when the lambda is built.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import android.view.KeyEvent as NativeKeyEvent

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Key handler for the screen edges. On key down, the drawer edge key moves focus in
 * [drawerEdgeDirection] or, when focus cannot move, opens the nav drawer; the card edge
 * key moves focus in [cardEdgeDirection] or, when focus cannot move, expands the info card.
 */
internal fun drawerKeyHandler(
    drawerEdgeKey: Key,
    focusManager: FocusManager,
    drawerEdgeDirection: FocusDirection,
    openNavDrawer: () -> Unit,
    cardEdgeKey: Key,
    cardEdgeDirection: FocusDirection,
    laneOpener: MutableState<FocusRequester?>,
    hero: MetaPreview,
    knownTitle: Boolean,
    viewModel: DetailsViewModel,
    contentType: String,
    id: String,
    cardScope: CoroutineScope,
    cardExpanded: MutableState<Boolean>,
    cardOpener: MutableState<FocusRequester?>,
    cardFraction: Animatable<Float, AnimationVector1D>,
): (androidx.compose.ui.input.key.KeyEvent) -> Boolean = { keyEvent ->
    val native = keyEvent.nativeKeyEvent
    if (native.action == NativeKeyEvent.ACTION_DOWN) {
        // Key(native.keyCode) wraps the Android key code so it can be compared with the Compose
        // Key parameters. If drawerEdgeKey equals cardEdgeKey, the drawer branch always wins.
        when (Key(native.keyCode)) {
            drawerEdgeKey -> {
                if (!focusManager.moveFocus(drawerEdgeDirection)) {
                    openNavDrawer()
                }
                // The event is consumed whether focus moved or the drawer opened, so the key is
                // not handed on to other handlers.
                true
            }
            cardEdgeKey -> {
                if (!focusManager.moveFocus(cardEdgeDirection)) {
                    // Only reached when no focusable exists in cardEdgeDirection, meaning focus
                    // sits at that edge.
                    expandCard(
                        hero,
                        knownTitle,
                        viewModel,
                        contentType,
                        id,
                        scope = cardScope,
                        cardExpandedState = cardExpanded,
                        cardOpener = cardOpener,
                        cardFraction = cardFraction,
                        laneOpener = laneOpener.value,
                    )
                }
                true
            }
            else -> false
        }
    } else {
        // Key-up and other actions return false for every key, including the edge keys, so each
        // move or open happens only on ACTION_DOWN.
        false
    }
}
