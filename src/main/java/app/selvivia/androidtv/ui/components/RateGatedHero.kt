package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import app.selvivia.androidtv.domain.stremio.MetaPreview
import kotlinx.coroutines.delay
import kotlin.math.max

/**
 * The preview the hero shows for [focused]: a new title is held back while focus moves quickly
 * (380 ms after the previous change) or just stepped a row (450 ms after a vertical step noted in
 * [gate]), so scrolling through posters does not repaint the hero at every card.
 */
@Composable
internal fun rememberRateGatedHero(focused: MetaPreview?, gate: HeroCommitGate = remember { HeroCommitGate() }): MetaPreview? {
    val hero = remember { mutableStateOf<MetaPreview?>(null) }
    LaunchedEffect(focused) { commitHero(gate, focused, hero) }
    return hero.value
}

/**
 * Example: an id change at t=1000, with the previous change at 800 and a vertical step at 900,
 * gives pendingUntil = max(380, 450) + 1000 = 1450, so the wait is 450.
 */
internal suspend fun commitHero(gate: HeroCommitGate, preview: MetaPreview?, hero: MutableState<MetaPreview?>) {
    val id = preview?.id
    val now = gate.nowMs()
    val wait: Long
    // A null preview clears the gate and is applied without delay.
    if (id == null) {
        gate.lastId = null
        gate.pendingUntilMs = now
        wait = 0L
    } else {
        // A repeat of the same id keeps the existing deadline and only waits out what remains of it.
        if (id != gate.lastId) {
            val rapidChange = now - gate.lastChangeMs < 380L
            val recentVerticalStep = now - gate.verticalStepMs < 380L
            gate.lastChangeMs = now
            gate.lastId = id
            gate.pendingUntilMs = max(if (rapidChange) 380L else 0L, if (recentVerticalStep) 450L else 0L) + now
        }
        wait = (gate.pendingUntilMs - now).coerceAtLeast(0L)
    }
    if (wait > 0L) delay(wait)
    hero.value = preview
}
