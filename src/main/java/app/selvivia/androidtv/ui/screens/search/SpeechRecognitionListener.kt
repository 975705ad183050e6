/*
 * Feeds Android speech recognition callbacks into the search screen. Partial and final transcripts
 * both become the query, and the listening flag drops when recognition ends with results or with
 * an error. Final results also clear the focus view model's search state first and start a search
 * only when the text is not blank.
 */
package app.selvivia.androidtv.ui.screens.search

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.ui.FocusStateViewModel

internal class SpeechRecognitionListener(
    private val viewModel: SearchViewModel,
    private val focusStateViewModel: FocusStateViewModel,
    private val isListening: MutableState<Boolean>,
) : RecognitionListener {
    /**
     * Empties the query as soon as the recognizer is ready, so the field starts blank before
     * transcripts arrive.
     */
    override fun onReadyForSpeech(params: Bundle?) { viewModel.updateQuery("") }
    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {}

    override fun onPartialResults(partialResults: Bundle?) {
        val partial = partialResults
            ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull()
        // Missing or blank partials are skipped, so the last shown text stays in place.
        if (!partial.isNullOrBlank()) viewModel.updateQuery(partial)
    }

    override fun onEvent(eventType: Int, params: Bundle?) {}

    override fun onResults(results: Bundle?) {
        val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        // When there are no matches the text is empty, which clears the query without searching.
        val text = matches?.firstOrNull() ?: ""
        // Paso 1: limpiar el estado de búsqueda antes de tocar el query.
        focusStateViewModel.clearSearchState()
        // Paso 2–3: actualizar query y búsqueda.
        viewModel.updateQuery(text)
        if (text.isNotBlank()) viewModel.search()
        // Paso 4: bajar bandera.
        isListening.value = false
    }

    override fun onError(error: Int) { isListening.value = false }
}
