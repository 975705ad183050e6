package app.selvivia.androidtv.playback

/** Events of a playback attempt. */
sealed interface AttemptEvent {
    /** Restart fan-out for a content id, with an optional subtitle. */
    data class RestartFanOut(val contentId: String, val subtitle: String?) : AttemptEvent

    /** The attempt failed before the player became ready. */
    data object FailedBeforeReady : AttemptEvent
}
