package app.selvivia.androidtv.playback

internal class EpisodeFlowControllerRunLambda(
    private val controller: EpisodeFlowController,
    private val kind: Int,
) {
    /**
     * The cast depends on kind: 0 expects an EpisodeFlowControllerPrefetchKey, 1 the controller's PopupKey, and any other kind a Pair
     * of String and Boolean. An input of the wrong type throws ClassCastException.
     */
    public suspend operator fun invoke(input: Any?) {
        when (kind) {
            0 -> {
                val key: EpisodeFlowControllerPrefetchKey = input as EpisodeFlowControllerPrefetchKey
                controller.prefetchNextEpisode(key.player)
            }
            1 -> controller.detectNextEpisodePopup(input as EpisodeFlowController.PopupKey)
            else -> {
                val pair = input as Pair<String, Boolean>
                controller.runCountdown(pair.first, pair.second)
            }
        }
    }
}
