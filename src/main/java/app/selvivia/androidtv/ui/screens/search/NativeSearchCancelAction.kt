/*
 * Cancels voice search: kind 0 cancels unconditionally, while other kinds cancel only when the
 * controller's listening check returns true.
 */
package app.selvivia.androidtv.ui.screens.search

class NativeSearchCancelAction(
    private val controller: VoiceSearchController,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0    -> { controller.onCancel() }
            else -> { if (controller.isListeningProvider()) controller.onCancel() }
        }
    }
}
