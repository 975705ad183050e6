package app.selvivia.androidtv.ui.components

import android.annotation.SuppressLint
import androidx.compose.runtime.MutableState
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import kotlinx.coroutines.delay

/**
 * Autoplay-trailer countdown coroutine. Runs only when not [cancelled], the
 * hero state has meta, [gridActive] and [effectiveAutoFocus] hold,
 * [countdownStart] is positive and the one-shot
 * [DetailsViewModel.autoplayTrailerCountdownConsumed] flag is still unset.
 *
 * Ticks [countdown] down once per second, then clears it to null and calls
 * [onCountdownComplete].
 */
@SuppressLint("AutoboxingStateCreation")
@Suppress("LongParameterList")
internal suspend fun autoplayTrailerCountdown(
    model: DetailsViewModel,
    countdownStart: Int,
    gridActive: Boolean,
    effectiveAutoFocus: Boolean,
    heroUiState: MutableState<DetailsUiState>,
    cancelled: MutableState<Boolean>,
    countdown: MutableState<Int?>,
    onCountdownComplete: () -> Unit,
) {
    if (cancelled.value) return
    if (heroUiState.value.meta == null) return
    if (!gridActive || !effectiveAutoFocus) return
    if (countdownStart <= 0) return
    // Fire at most once per view model: the first call marks the flag consumed.
    if (model.autoplayTrailerCountdownConsumed) return
    // The flag is set before the first delay, so a countdown that is cancelled partway never
    // restarts on this model.
    model.autoplayTrailerCountdownConsumed = true
    var remaining = countdownStart
    countdown.value = remaining
    // For example, countdownStart 3 publishes 3, 2, 1 and 0 one second apart, then null.
    while (remaining > 0) {
        delay(1000)
        remaining -= 1
        countdown.value = remaining
    }
    // If the coroutine is cancelled during a delay, it stops before this point, so countdown keeps
    // its last number and the callback does not run.
    countdown.value = null
    onCountdownComplete()
}
