/*
 * Wraps the platform SpeechRecognizer for a composable screen. rememberVoiceSearch creates at most
 * one recognizer per composition, and only when recognition is available. Its callbacks write two
 * Compose states, a listening flag and an input level from 0 to 1, which VoiceSearchController
 * exposes through provider lambdas. Starting first checks RECORD_AUDIO: it starts at once when the
 * permission is granted, and otherwise asks for it and starts only on a grant. The recognizer is
 * destroyed when the composition leaves.
 */
package app.selvivia.androidtv.ui.screens.search

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * Voice-search wiring of the native search screen (source-level form of VoiceSearchController.java).
 * The providers are read on every call, so readers get the current listening state and level.
 */
class VoiceSearchController(
    val available: Boolean,
    val isListeningProvider: () -> Boolean,
    val rmsLevelProvider: () -> Float,
    private val onStart: () -> Unit,
    private val onStop: () -> Unit,
    val onCancel: () -> Unit,
) {
    /**
     * These only invoke the lambdas built in rememberVoiceSearch. There, start does nothing when
     * recognition is unavailable.
     */
    fun start() = onStart()
    fun stop() = onStop()
    fun cancel() = onCancel()
}

/**
 * Speech recognizer bound to the composition. Starting asks for RECORD_AUDIO first when it is
 * missing; the final hypothesis goes to [onResult].
 */
@Composable
fun rememberVoiceSearch(onResult: (String) -> Unit): VoiceSearchController {
    val context = LocalContext.current
    val isListening = remember { mutableStateOf(false) }
    val level = remember { mutableStateOf(0f) }
    // Checked once and remembered, so availability is not re-evaluated on recomposition.
    val available = remember { SpeechRecognizer.isRecognitionAvailable(context) }
    // Null when recognition is unavailable. Every later use goes through a safe call, so a null
    // recognizer never gets a listener and is never destroyed.
    val recognizer = remember { if (available) SpeechRecognizer.createSpeechRecognizer(context) else null }
    // The listener is set only once, so it reads the latest onResult through this state instead of
    // being re-registered when the caller passes a new lambda.
    val currentOnResult by rememberUpdatedState(onResult)
    DisposableEffect(recognizer) {
        recognizer?.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            // rmsdB runs roughly from -2 (silence) to 10 (loud speech).
            override fun onRmsChanged(rmsdB: Float) { level.value = ((rmsdB + 2f) / 12f).coerceIn(0f, 1f) }
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
            override fun onResults(results: Bundle?) {
                isListening.value = false
                level.value = 0f
                // Only the first hypothesis is used. A missing bundle or an empty list reaches
                // onResult as an empty string, so the caller is still called.
                val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
                currentOnResult(text.orEmpty())
            }
            // On an error, the listening and level states are reset but onResult is not called.
            override fun onError(error: Int) {
                isListening.value = false
                level.value = 0f
            }
        })
        onDispose { recognizer?.destroy() }
    }
    val start = remember(recognizer) { VoiceSearchLambda6(recognizer, isListening, 1) }
    // A denied permission does nothing. A grant runs the same start used by the direct path.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) start()
    }
    return remember(recognizer, launcher) {
        VoiceSearchController(
            available,
            { isListening.value },
            { level.value },
            {
                if (available) {
                    // The permission is checked on each start, so a permission revoked since the
                    // last start is requested again.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        start()
                    } else {
                        launcher.launch(Manifest.permission.RECORD_AUDIO)
                    }
                }
            },
            VoiceSearchLambda6(recognizer, isListening, 0),
            VoiceSearchLambda1(recognizer, isListening, level, 1),
        )
    }
}
