package app.selvivia.androidtv.ui.screens

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.tv.material3.Button
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.model.TrailerPlayer
import app.selvivia.androidtv.playback.trailer.EmbedFailure
import app.selvivia.androidtv.playback.trailer.EmbedSession
import app.selvivia.androidtv.playback.trailer.TrailerEmbedEngine
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.player._state


/** Seconds one D-pad left/right press moves the embedded trailer. */
private const val TRAILER_SEEK_STEP_S = 10f

/**
 * The `trailer_embed` route: plays the trailer of the current launch state in the YouTube IFrame
 * player (or hands it to the YouTube app, by the profile's trailer player setting). Back closes
 * the attempt and then leaves; a failed attempt shows Retry and, where a video exists, Open in
 * YouTube.
 */
@Composable
fun TrailerEmbedScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val container = (context.applicationContext as SelviViaApplication).container
    val settings = LocalProfileSettings.current as ProfileSettings
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    val currentOnBack by rememberUpdatedState(onBack)
    val failure = remember { mutableStateOf<EmbedFailure?>(null) }
    // Bumped by Retry so the player view is built again for the new attempt.
    val attemptCounter = remember { mutableIntStateOf(0) }
    val engine = remember {
        TrailerEmbedEngine(
            appContext = context.applicationContext,
            trailerService = container.trailerService,
            diagnosticReporter = container.diagnosticReporter,
            launchState = _state,
            player = TrailerPlayer.fromId(settings.trailerPlayer),
            scope = scope,
            onFailure = { failure.value = it },
            onExit = { currentOnBack() },
        )
    }
    LaunchedEffect(engine) { engine.startAttempt() }
    BackHandler { engine.back() }

    val failed = failure.value
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent { event ->
                // Left/right seek the trailer while it plays; the failure card keeps its own
                // D-pad navigation.
                if (failed != null || event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                when (event.key) {
                    Key.DirectionLeft -> { engine.seekBy(-TRAILER_SEEK_STEP_S); true }
                    Key.DirectionRight -> { engine.seekBy(TRAILER_SEEK_STEP_S); true }
                    else -> false
                }
            },
    ) {
        key(attemptCounter.intValue) {
            AndroidView(
                factory = { ctx -> TrailerEmbedScreenLambda(engine, lifecycle, 0)(ctx) as View },
                modifier = Modifier.fillMaxSize(),
                onRelease = { view -> TrailerEmbedScreenLambda(engine, lifecycle, 1)(view) },
            )
        }
        if (failed != null) {
            TrailerFailureCard(
                failure = failed,
                onRetry = {
                    failure.value = null
                    attemptCounter.intValue += 1
                    // The new session keeps the video and counts the attempt up by one.
                    val session = engine.session
                    engine.session = EmbedSession(session.attempt + 1, session.video)
                    engine.startAttempt()
                },
                onOpenInYouTube = {
                    val session = engine.session
                    session.handOff?.let { video ->
                        engine.handOff(session, video, session.handOffReason ?: "card", true)
                    }
                },
            )
        }
    }
}

@Composable
private fun TrailerFailureCard(
    failure: EmbedFailure,
    onRetry: () -> Unit,
    onOpenInYouTube: () -> Unit,
) {
    val retryFocus = remember { FocusRequester() }
    Column(
        modifier = Modifier.fillMaxSize().padding(48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = stringResource(R.string.trailer_embed_failed), color = Color.White)
        Row(
            modifier = Modifier.padding(top = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Button(onClick = onRetry, modifier = Modifier.focusRequester(retryFocus)) {
                Text(text = stringResource(R.string.error_retry))
            }
            if (failure.canOpenInYouTube) {
                Button(onClick = onOpenInYouTube) {
                    Text(text = stringResource(R.string.trailer_embed_open_in_youtube))
                }
            }
        }
    }
    DisposableEffect(Unit) {
        runCatching { retryFocus.requestFocus() }
        onDispose { }
    }
}

/** Turns captions off in the library's IFrame page, whose player object is `player`. */
internal const val CAPTIONS_OFF_JS =
    "if (typeof player !== 'undefined' && player.unloadModule) { player.unloadModule('captions'); }"

/**
 * Resumes a trailer that was paused for a hand-off once the screen is resumed; does nothing when
 * no resume is pending.
 */
internal fun TrailerEmbedEngine.resumeIfPendingForResume() {
    if (!resumeOnReturn) return
    resumeOnReturn = false
    session.player?.play()
}

/** The WebView inside the player view, searched depth first; null when there is none. */
internal fun View.findWebView(): WebView? {
    if (this is WebView) return this
    if (this is ViewGroup) {
        for (i in 0 until childCount) getChildAt(i).findWebView()?.let { return it }
    }
    return null
}
