/*
 * Starts or cancels a speech recognition session, chosen by classId, and keeps the shared
 * isListening and level states in step with it.
 */
package app.selvivia.androidtv.ui.screens.search

import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

import androidx.compose.runtime.MutableState

class VoiceSearchLambda1(
  private val recognizer: SpeechRecognizer?,
  private val isListening: MutableState<Boolean>,
  private val level: MutableState<Float>,
  private val classId: Int,
) : () -> Unit {
  override fun invoke() {
    when (classId) {
      // Does nothing without a recognizer or while a session is already listening, so repeated
      // presses never start a second session.
      0 ->     if (recognizer != null && !isListening.value) {
                try {
                    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                        putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                        )
                    }
                    recognizer.startListening(intent)
                    isListening.value = true
                    // level restarts at zero for each new session.
                    level.value = 0f
                } catch (e: Exception) {
                    // If startListening throws, the state is marked not listening so a later press
                    // can try again.
                    isListening.value = false
                }
            }
      else -> {
                // Cancel any in-flight recognition and reset the listening state.
                try { recognizer?.cancel() } catch (e: Exception) { /* ignore */ }
                isListening.value = false
                level.value = 0f
            }
    }
  }
}
