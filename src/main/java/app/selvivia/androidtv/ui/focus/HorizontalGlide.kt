/*
 * Builds and keeps glide controllers for a horizontal row and a vertical list of a lazy list. Each
 * composable remembers one HorizontalGlideController for the given list state and scopeKey. On
 * every recomposition it copies the latest item count, speed, landing callback and per-direction
 * limit into that controller. When the controller leaves composition, its machine's start flag and
 * key codes are reset and any glide is ended through apply. verticalGlideLimit is a plain helper
 * that works out the per-direction limit a vertical caller can pass in.
 */
package app.selvivia.androidtv.ui.focus

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.utils.AppLog

val LocalRowGlideActive = compositionLocalOf { false }
/**
 * Being static, the local is provided once as a State; readers observe its value changing rather
 * than the provided object, and the default is a fresh State holding false.
 */
val LocalColumnGlideActive = staticCompositionLocalOf<androidx.compose.runtime.State<Boolean>> { androidx.compose.runtime.mutableStateOf(false) }

@Composable
fun rememberHorizontalGlide(
    listState: LazyListState,
    isRtl: Boolean,
    focusRequesters: List<FocusRequester>,
    itemCount: Int,
    scopeKey: Any? = null,
    edgesPerSec: Float = 1370f,
    pinOffsetPx: Int = 0,
): HorizontalGlideController {
    val glideDir = setOf(GlideDirection.START, GlideDirection.END)
    val coroutineScope = rememberCoroutineScope()
    // Only a new listState or scopeKey creates a new controller; every other input is reassigned
    // below, so changes to them reach the existing controller without rebuilding it.
    val controller = remember(listState, scopeKey) {
        HorizontalGlideController(
            state = listState,
            scope = coroutineScope,
            directions = glideDir,
            axis = GlideAxis.HORIZONTAL,
        )
    }
    controller.isRtl = isRtl
    controller.itemCount = itemCount
    controller.machine.directions = glideDir
    controller.pinOffsetPx = pinOffsetPx
    // The speed is taken as dp per second and converted with the current density, e.g. 1370 at
    // density 2.0 gives 2740 px per second.
    controller.pxPerSec = with(LocalDensity.current) { edgesPerSec.dp.toPx() }

    // Glide only as far as the row can still scroll in the given direction.
    val softCap = remember(listState) {
        { direction: GlideDirection ->
            when (direction) {
                // The limit is either unbounded or zero, so the row can glide toward an edge only
                // while the list reports it can still scroll that way.
                GlideDirection.START -> if (listState.canScrollBackward) Float.MAX_VALUE else 0f
                GlideDirection.END -> if (listState.canScrollForward) Float.MAX_VALUE else 0f
            }
        }
    }
    controller.limit = softCap
    // An index with no requester, or a request that fails, only logs a warning; nothing is thrown
    // and focus stays where it was.
    val releaseFocus = remember(focusRequesters) {
        { index: Int ->
            val req = focusRequesters.getOrNull(index)
            if (req == null || !req.requestFocus()) {
                AppLog.w("HorizontalGlide", "landing requester detached at index=$index", null)
            }
        }
    }
    controller.land = releaseFocus
    DisposableEffect(controller) {
        onDispose {
            // Long.MIN_VALUE serves as the "no key" value for both key codes, so a key event
            // arriving after disposal cannot match a stored one.
            controller.machine.started = false
            controller.machine.startKeyCode = Long.MIN_VALUE
            controller.machine.swallowKeyCode = Long.MIN_VALUE
            controller.apply(controller.machine.endInternally(false))
        }
    }
    return controller
}

@Composable
fun rememberVerticalGlide(
    listState: LazyListState,
    itemCount: Int,
    onLand: (index: Int) -> Unit,
    limit: (GlideDirection) -> Float,
    scopeKey: Any? = null,
    edgesPerSec: Float = 1600f,
): HorizontalGlideController {
    val glideDir = setOf(GlideDirection.START, GlideDirection.END)
    val coroutineScope = rememberCoroutineScope()
    val controller = remember(listState, scopeKey) {
        HorizontalGlideController(
            state = listState,
            scope = coroutineScope,
            directions = glideDir,
            axis = GlideAxis.VERTICAL,
        )
    }
    // Unlike the row variant, this one leaves isRtl and pinOffsetPx untouched and takes both
    // landing and limit from the caller.
    controller.itemCount = itemCount
    controller.land = onLand
    controller.limit = limit
    controller.pxPerSec = with(LocalDensity.current) { edgesPerSec.dp.toPx() }
    DisposableEffect(controller) {
        onDispose {
            controller.machine.started = false
            controller.machine.startKeyCode = Long.MIN_VALUE
            controller.machine.swallowKeyCode = Long.MIN_VALUE
            controller.apply(controller.machine.endInternally(false))
        }
    }
    return controller
}

/**
 * START depends only on scrollable. END is 0 when the list cannot scroll, unbounded when the count
 * is unknown, 0 for a negative count, and otherwise the count itself, e.g. canScroll true with
 * itemCount 7 gives 7f.
 */
fun verticalGlideLimit(
    direction: GlideDirection,
    canScroll: Boolean,
    scrollable: Boolean,
    itemCount: Int?,
): Float {
    return when (direction) {
        GlideDirection.START -> if (scrollable) Float.MAX_VALUE else 0f
        GlideDirection.END -> if (!canScroll) {
            0f
        } else if (itemCount == null) {
            Float.MAX_VALUE
        } else if (itemCount < 0) {
            0f
        } else {
            itemCount.toFloat()
        }
    }
}
