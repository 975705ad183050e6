/*
 * Stops or starts speech recognition by classId and shares isListening with the caller. Unlike the
 * starter in VoiceSearchLambda1, this one asks for partial results and does not touch a level
 * state.
 */
package app.selvivia.androidtv.ui.screens.search

import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

import androidx.compose.runtime.MutableState

class VoiceSearchLambda6(
  private val recognizer: SpeechRecognizer?,
  private val isListening: MutableState<Boolean>,
  private val classId: Int,
) : () -> Unit {
  override fun invoke() {
    when (classId) {
      // A successful stopListening leaves isListening true here; only an exception resets it.
      0 ->     // Stop an active recognition session.
            if (recognizer != null && isListening.value) {
                try {
                    recognizer.stopListening()
                } catch (e: Exception) {
                    isListening.value = false
                }
            }
      else -> {
                // Starting is skipped while already listening or when there is no recognizer.
                if (!isListening.value && recognizer != null) {
                    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                        putExtra(
                            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                        )
                        putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                    }
                    try {
                        recognizer.startListening(intent)
                        // isListening is set only after startListening returns without throwing.
                        isListening.value = true
                    } catch (e: Exception) {
                        isListening.value = false
                    }
                }
            }
    }
  }
}
