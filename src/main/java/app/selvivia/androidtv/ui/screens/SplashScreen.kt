package app.selvivia.androidtv.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.AppViewModel
import app.selvivia.androidtv.ui.DeviceState
import app.selvivia.androidtv.ui.rememberSelviViaContainerViewModelFactory
import kotlinx.coroutines.delay

/** Registered or offline with a token: the app can start. */
private fun DeviceState.isSettled(): Boolean = this == DeviceState.Registered || this == DeviceState.Offline

/**
 * Startup splash and registration gate. The animated logo (or, with the splash preference off, a
 * black gate) stays until the device registration settles, then [onComplete] runs. A failed
 * registration shows [RegistrationFailedScreen] with a retry; a blocked device shows [BlockedScreen].
 */
@Composable
fun SplashScreen(
    deviceState: DeviceState,
    animate: Boolean,
    onComplete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val viewModel: AppViewModel = viewModel(factory = rememberSelviViaContainerViewModelFactory())
    var shownFailure by remember { mutableStateOf<DeviceState?>(null) }
    var retrying by remember { mutableStateOf(false) }
    LaunchedEffect(deviceState) {
        when (deviceState) {
            is DeviceState.RegistrationFailed, is DeviceState.Blocked -> {
                shownFailure = deviceState
                retrying = false
            }
            // A retry in flight keeps the failure screen, with its spinner.
            DeviceState.Pending -> Unit
            else -> {
                shownFailure = null
                retrying = false
            }
        }
    }
    when (val failure = shownFailure) {
        is DeviceState.Blocked -> BlockedScreen(failure.message, modifier)
        is DeviceState.RegistrationFailed -> RegistrationFailedScreen(
            failure.failure,
            retrying,
            {
                retrying = true
                viewModel.retryRegistration()
            },
            modifier,
        )
        else -> if (animate) {
            AnimatedSplash(deviceState, onComplete, modifier)
        } else {
            BlackGate(deviceState, onComplete, modifier)
        }
    }
}

/** The app name fades and grows in; completes once the animation is over and the device settled. */
@Composable
private fun AnimatedSplash(state: DeviceState, onComplete: () -> Unit, modifier: Modifier) {
    val progress = remember { Animatable(0f) }
    var animationDone by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        progress.animateTo(1f, tween(600))
        delay(400)
        animationDone = true
    }
    LaunchedEffect(animationDone, state) {
        if (animationDone && state.isSettled()) onComplete()
    }
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        Text(
            text = stringResource(R.string.app_name),
            modifier = Modifier.graphicsLayer {
                alpha = progress.value
                scaleX = 0.9f + 0.1f * progress.value
                scaleY = scaleX
            },
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.displayMedium,
        )
    }
}

/** A black screen that holds until the device settles. */
@Composable
private fun BlackGate(state: DeviceState, onComplete: () -> Unit, modifier: Modifier) {
    LaunchedEffect(state) {
        if (state.isSettled()) onComplete()
    }
    Box(modifier.background(Color.Black))
}
