/*
 * Turns a held direction key into a continuous, frame-driven scroll of a LazyListState and, when
 * the glide stops, picks an item index to land on. onKeyEvent maps each key to START or END for
 * the axis and layout direction, updates the shared fields on machine (gliding, started,
 * startKeyCode, swallowKeyCode), and passes the chosen GlideStep to apply. apply runs the scroll
 * coroutine and an idle timer. Landing steps reach end, which cancels both jobs and, when
 * snapping, calls land with the chosen index. Callers set the public vars, notably limit, pxPerSec
 * and land, before keys arrive.
 */
package app.selvivia.androidtv.ui.focus

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import kotlin.math.abs
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Milliseconds a glide survives without a repeat; each EXTEND restarts this wait, so the glide
 * lasts as long as repeats arrive faster than this.
 */
private const val IDLE_LAND = 100L

/**
 * Glides a lazy list while a direction key is held and lands on an item once the glide ends.
 * The key state lives in [machine]; this class turns its steps into scrolling and landing.
 */
class HorizontalGlideController(
    state: LazyListState,
    private val scope: CoroutineScope,
    directions: Set<GlideDirection>,
    private val axis: GlideAxis,
) {
    var isRtl = false
    var itemCount = 0
    /**
     * Pixel offset that visible items are measured against when end picks an item to land on.
     */
    var pinOffsetPx = 0
    var pxPerSec = 0f
    var land: (Int) -> Unit = { }
    /**
     * Remaining scroll room in a direction; zero or less blocks a START and stops a running scroll
     * loop.
     */
    var limit: (GlideDirection) -> Float = { 0f }

    private val listState = state
    private var lastDirection = GlideDirection.START
    private var job: Job? = null
    private var idleTimer: Job? = null
    internal val _active = mutableStateOf(false)
    /**
     * Compose-observable: set true by START and false by end.
     */
    val active: Boolean by _active

    internal val machine = GlideMachine().also { it.directions = directions }

    fun onKeyEvent(e: KeyEvent): Boolean {
        val k = e.key

        return when (e.type) {
            KeyEventType.KeyDown -> {
                // In an RTL horizontal list the left key points toward the end, so the keys for
                // START and END swap.
                val frontEnd = when (axis) {
                    GlideAxis.HORIZONTAL -> if (isRtl) Key.DirectionRight else Key.DirectionLeft
                    GlideAxis.VERTICAL -> Key.DirectionUp
                }
                val backEnd = when (axis) {
                    GlideAxis.HORIZONTAL -> if (isRtl) Key.DirectionLeft else Key.DirectionRight
                    GlideAxis.VERTICAL -> Key.DirectionDown
                }
                val dir = when (k) {
                    frontEnd -> GlideDirection.START
                    backEnd -> GlideDirection.END
                    else -> null
                }
                val canGlide = dir != null && limit(dir) > 0f
                // Only auto-repeats from a held key can start or extend a glide, so a single press
                // passes through to normal focus handling.
                val isRepeat = e.nativeKeyEvent.repeatCount > 0
                var step = GlideStep.PASS
                // Cleared on every key down, so only the key that landed the most recent glide has
                // its release swallowed.
                machine.swallowKeyCode = Long.MIN_VALUE
                val gliding = machine.gliding
                if (gliding != null) {
                    if (dir == gliding && isRepeat) {
                        step = GlideStep.EXTEND
                    } else {
                        // Any other key lands the glide and its release is swallowed.
                        machine.gliding = null
                        machine.swallowKeyCode = k.keyCode
                        step = GlideStep.LAND_CONSUME
                    }
                } else if (!isRepeat) {
                    machine.started = false
                } else if (dir != null && machine.directions.contains(dir)) {
                    if (!canGlide) {
                        // With no room left, repeats are consumed only while started is still set
                        // from a glide in this hold, keeping focus from jumping on once the list
                        // stops; otherwise they pass.
                        if (machine.started) step = GlideStep.CONSUME
                    } else {
                        machine.gliding = dir
                        machine.started = true
                        machine.startKeyCode = k.keyCode
                        step = GlideStep.START
                    }
                }
                apply(step)
            }
            KeyEventType.KeyUp -> {
                val step: GlideStep
                // Releasing the key that started the glide lands it but returns false, so the
                // release still propagates.
                if (machine.gliding != null && k.keyCode == machine.startKeyCode) {
                    machine.gliding = null
                    machine.started = false
                    step = GlideStep.LAND_PASS
                } else if (k.keyCode == machine.swallowKeyCode) {
                    machine.swallowKeyCode = Long.MIN_VALUE
                    step = GlideStep.CONSUME
                } else {
                    if (k.keyCode == machine.startKeyCode) machine.started = false
                    step = GlideStep.PASS
                }
                apply(step)
            }
            else -> false
        }
    }

    fun onFocusLost() {
        // Whatever step the machine reports is handled exactly like a key-driven step.
        apply(machine.endInternally(false))
    }

    internal fun apply(step: GlideStep): Boolean {
        return when (step) {
            GlideStep.PASS -> false
            GlideStep.CONSUME -> true

            GlideStep.START -> {
                val dir = machine.gliding ?: GlideDirection.START
                job?.cancel()
                _active.value = true
                lastDirection = dir
                val sign = if (dir == GlideDirection.START) -1f else 1f
                val velocity = pxPerSec
                job = scope.launch {
                    listState.scroll(MutatePriority.Default) {
                        // The first frame only sets the baseline, so each loop step uses the real
                        // time between frames.
                        var prevNs = withFrameNanos { it }
                        while (true) {
                            val nowNs = withFrameNanos { it }
                            // Caps a step at 0.048 s: a 100 ms stall at 2000 px/s moves 96 px
                            // instead of 200.
                            val dt = ((nowNs - prevNs) / 1_000_000_000f).coerceAtMost(0.048f)
                            val remaining = limit(dir)
                            if (remaining <= 0f) break
                            // Clamping to remaining stops the glide exactly at the limit; the sign
                            // is negative toward START.
                            val applied = min(velocity * dt, remaining) * sign
                            // A nonzero request that scrolls nothing means the list cannot move
                            // further, so the loop ends.
                            if (scrollBy(applied) == 0f && applied != 0f) break
                            prevNs = nowNs
                        }
                    }
                    // Cancelling job throws inside scroll, so this runs only when the loop ends by
                    // itself.
                    apply(machine.endInternally(true))
                }
                idleTimer?.cancel()
                // Started alongside the scroll, so a glide whose repeats stop ends after IDLE_LAND
                // even without EXTEND.
                idleTimer = scope.launch {
                    delay(IDLE_LAND)
                    apply(machine.endInternally(true))
                }
                true
            }

            GlideStep.EXTEND -> {
                idleTimer?.cancel()
                idleTimer = scope.launch {
                    delay(IDLE_LAND)
                    apply(machine.endInternally(true))
                }
                true
            }

            GlideStep.LAND_PASS -> { end(snap = true); false }
            GlideStep.LAND_CONSUME -> { end(snap = true); true }
            GlideStep.CANCEL -> { end(snap = false); false }
        }
    }

    private fun end(snap: Boolean) {
        job?.cancel()
        job = null
        idleTimer?.cancel()
        idleTimer = null
        _active.value = false
        if (snap) {
            // At the limit it lands on the lowest or highest visible index. Otherwise, with
            // pinOffsetPx 48 and offsets 0, 40, 300 for indices 3, 4, 5, END picks 5 (smallest
            // offset ≥ 48) and START picks 4 (largest offset ≤ 48); if nothing qualifies, the item
            // nearest the pin wins.
            fun viewportCenterIndex(): Int? {
                val vp = listState.layoutInfo.visibleItemsInfo.map { it.index to it.offset }
                val atLimit = limit(lastDirection) <= 0f
                // Visible indices at or beyond itemCount are never chosen.
                val validVp = vp.filter { (i, _) -> i < itemCount }
                return if (atLimit) when (lastDirection) {
                    GlideDirection.START -> validVp.minByOrNull { (i, _) -> i }
                    GlideDirection.END -> validVp.maxByOrNull { (i, _) -> i }
                }?.first else when (lastDirection) {
                    GlideDirection.START -> validVp.filter { (_, off) -> off <= pinOffsetPx }
                        .maxByOrNull { (_, off) -> off }
                    GlideDirection.END -> validVp.filter { (_, off) -> off >= pinOffsetPx }
                        .minByOrNull { (_, off) -> off }
                }?.first ?: validVp.minByOrNull { (_, off) -> abs(off - pinOffsetPx) }?.first
            }
            // With no eligible visible item, land is not called.
            viewportCenterIndex()?.let { land(it) }
        }
    }
}
