/*
 * Renders the voice listening overlay for the controller within the composer the lambda is invoked
 * with, serving as a composable content lambda.
 */
package app.selvivia.androidtv.ui.screens.search

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.updateChangedFlags

class NativeSearchVoiceOverlay(
    private val controller: VoiceSearchController,
    private val kind: Int,
) : (GapComposer, Int) -> Unit {
    override fun invoke(p1: GapComposer, p2: Int) {
        when (kind) {
            0    -> { VoiceListeningOverlay(controller, p1, updateChangedFlags(1)) }
            else -> { VoiceListeningOverlay(controller, p1, updateChangedFlags(1)) }
        }
    }
}
