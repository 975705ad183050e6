package app.selvivia.androidtv.ui.screens.board

import androidx.lifecycle.viewModelScope
import app.selvivia.androidtv.ui.screens.hub.BoardEnvelope
import kotlinx.coroutines.launch

/**
 * `LaunchedEffect` body for the board load: with [classId] 0 and no envelope it starts the
 * default board load (refreshing when catalog definitions already exist); otherwise it loads
 * the given envelope.
 */
internal class BoardScreenEnvelopeLoader(
    private val envelope: BoardEnvelope?,
    private val viewModel: BoardViewModel,
    private val classId: Int,
) {
    fun run() {
        val model = viewModel
        val env = envelope
        when (classId) {
            0 -> {
                // classId 0 with an envelope does nothing; classId 1 without one does nothing
                // either.
                if (env == null) {
                    if (model.catalogDefinitions.isNotEmpty()) {
                        // The refresh job is not stored in loadJob, unlike a full load.
                        viewModel.viewModelScope.launch { model.refreshCatalogs() }
                    } else {
                        // Row work is cancelled before starting the full load, whose job is kept
                        // in loadJob.
                        model.cancelAllRowWork()
                        viewModel.loadJob = viewModel.viewModelScope.launch { model.loadBoard() }
                    }
                }
            }
            else -> {
                if (env != null) {
                    model.loadEnvelope(env.key, env.loader)
                }
            }
        }
    }
}
